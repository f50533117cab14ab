package com.alvavia.cointrade.service;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送使用的长连接服务
 */
public class PushService extends JCommonService {

}
