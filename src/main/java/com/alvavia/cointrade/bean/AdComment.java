package com.alvavia.cointrade.bean;

/** A comment on a video: the same fields as an item's comment; passed to the reply screen in an Intent. */
public class AdComment extends IntensionComment {
}
