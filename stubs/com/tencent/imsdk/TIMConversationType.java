// Stands in for the Tencent IM SDK's com.tencent.imsdk.TIMConversationType (the kind of a conversation).
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
