// Stand-in for the Qihoo statistics SDK's FieldFilter (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report.filter;

/**
 * 上报字段开关：第field位为1表示该字段（0-15为header字段，12为session）允许上报
 */
public class FieldFilter {

    private final int mask;

    public FieldFilter(int mask) {
        this.mask = mask;
    }

    public boolean isEnabled(int field) {
        return (mask & (1 << field)) != 0;
    }
}
