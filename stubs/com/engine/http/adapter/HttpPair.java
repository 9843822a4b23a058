// Stand-in for the engine library's HttpPair (not served by any reachable registry): only the members this project calls.
package com.engine.http.adapter;

/**
 * 一个请求参数：名字和值。
 */
public class HttpPair {

    private final String name;
    private final String value;

    public HttpPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
