/*
 * Declares an empty public class with no fields or methods.
 */
package com.norromex.iphone6.weibo;

public class AccessTokenKeeper 
{
}
