/* Stand-in for Matisse's IncapableCause: why a filter rejected a picked file, shown to the user. */
package com.zhihu.matisse.internal.entity;

public final class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
