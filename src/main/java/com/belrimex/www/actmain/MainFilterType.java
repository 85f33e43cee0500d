package com.belrimex.www.actmain;

/**
 * 主界面标签类型枚举
 */
public enum MainFilterType {

    /**
     * Values that pick which kind of tab entry is added to the main screen.
     */
    MAIN_ADD_FRAG_SIDE,//添加原始标签
    MAIN_BUNGLE//添加中间特殊按钮标签
}
