package com.alvavia.cointrade.bean;

/**
 * A comment in "my comments": the fields it reads (id, joke_id, content, counts, like_status, deal_type) are the
 * item comment's own.
 */
public class MeComment extends IntensionComment {
}
