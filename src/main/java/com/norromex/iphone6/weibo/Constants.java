/*
 * Holds the string constants the Weibo SDK needs: an app key, a redirect URL and a comma-separated
 * permission scope joined from several pieces.
 */
package com.norromex.iphone6.weibo;

/**
 * 该类定义了微博 SDK 必要的一些常量，比如 App Key 等。
 */
public interface Constants {

    String APP_KEY = "YOUR_WEIBO_APP_KEY";
    String REDIRECT_URL = "http://www.sina.com";
    String SCOPE = 
    		"email,direct_messages_read,direct_messages_write,"
            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            +"follow_app_official_microblog,"
            +"invitation_write";

}
