package com.belrimex.www.utils;

/**
 * 通知栏工具（MainActivity 持有其引用）
 */
public class NotificationUtil {
}
