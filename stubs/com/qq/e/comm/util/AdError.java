// Stand-in for the Tencent GDT ad SDK: a load error. The placeholder loads never fail.
package com.qq.e.comm.util;

public class AdError {
}
