/*
 * Holds the mutable state of one request as HttpManager uses it: method, uri, builder, sign names,
 * headers and an ordered body list. Setup follows a fixed order. First come the constructor
 * values, then init for annotated subclasses, then the builder's buildParams and buildSign, which
 * may add to or reorder that list. getBodyContent serializes it last. Because getTempBodyParams
 * returns the list itself, whatever a builder leaves there is exactly what is sent.
 */
package com.norsadex.gamesdk.framework.http;

import com.google.gson.JsonObject;
import com.norsadex.gamesdk.framework.JsonUtils;
import com.norsadex.gamesdk.framework.common.util.KeyValue;
import com.norsadex.gamesdk.framework.http.annotation.HttpRequest;
import com.norsadex.gamesdk.framework.http.app.ParamsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数。子类可标注 @HttpRequest，此时地址和 builder 来自注解，子类的 public 字段作为 body 参数。
 * body 以 JSON 对象发送：字符串、数字原样，其他对象为嵌套 JSON。
 */
public class RequestParams {
    private String uri;
    private ParamsBuilder builder;
    private String[] signs;
    private final String[] cacheKeys;
    /**
     * Defaults to GET, but HttpManager.post overwrites it with POST before init runs.
     */
    private HttpMethod method = HttpMethod.GET;
    private boolean asJsonContent;
    private final List<KeyValue> headers = new ArrayList<>();
    private final List<KeyValue> bodyParams = new ArrayList<>();

    public RequestParams() {
        this(null, null, null, null);
    }

    public RequestParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        this.uri = uri;
        this.builder = builder;
        this.signs = signs;
        this.cacheKeys = cacheKeys;
    }

    /**
     * 处理 @HttpRequest 注解：实例化 builder，生成地址，加入实体字段（null 值跳过）
     */
    void init() throws Exception {
        // Without the annotation, init does nothing, and the uri, builder and signs from the
        // constructor are kept.
        HttpRequest httpRequest = getClass().getAnnotation(HttpRequest.class);
        if (httpRequest == null) {
            return;
        }
        // The builder class needs an accessible no-arg constructor. Otherwise this throws, and
        // HttpManager.post reports the exception through onError.
        builder = httpRequest.builder().getDeclaredConstructor().newInstance();
        // buildUri runs before any fields are added, so it sees only the body parameters that were
        // added earlier.
        uri = builder.buildUri(this, httpRequest);
        // The annotation's signs replace any given to the constructor; the annotation's default is
        // an empty array.
        signs = httpRequest.signs();
        // Walks from the concrete subclass up to, but not including, RequestParams, so this
        // class's own private fields never become parameters. Subclass fields are added before
        // superclass fields, and within a class they follow getDeclaredFields order, which Java
        // does not specify.
        for (Class<?> cls = getClass(); cls != RequestParams.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
                    // Null field values are dropped by addBodyParameter.
                    addBodyParameter(field.getName(), field.get(this));
                }
            }
        }
    }

    public String getUri() {
        return uri;
    }

    public ParamsBuilder getBuilder() {
        return builder;
    }

    public String[] getSigns() {
        return signs;
    }

    public String[] getCacheKeys() {
        return cacheKeys;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public void addHeader(String name, String value) {
        headers.add(new KeyValue(name, value));
    }

    /**
     * Returns the live list, which send reads in insertion order.
     */
    public List<KeyValue> getHeaders() {
        return headers;
    }

    /**
     * null 值不加入，这样签名的参数和发送的参数一致
     */
    public void addBodyParameter(String name, Object value) {
        // A repeated name is stored twice. In getBodyContent, the later value replaces the earlier
        // one in the JSON object.
        if (value != null) {
            bodyParams.add(new KeyValue(name, value));
        }
    }

    /**
     * body 参数列表本身（可修改），builder 在签名时对它排序
     */
    public List<KeyValue> getTempBodyParams() {
        return bodyParams;
    }

    /**
     * Called by HttpManager.send for POST. Strings, numbers and booleans become JSON primitives,
     * and anything else becomes a Gson tree. For example, bodyParams [("a","x"), ("n",3)] give
     * {"a":"x","n":3}. JsonObject keeps insertion order, so a builder's sorting decides the field
     * order in the output.
     */
    String getBodyContent() {
        JsonObject body = new JsonObject();
        for (KeyValue kv : bodyParams) {
            if (kv.value instanceof String) {
                body.addProperty(kv.key, (String) kv.value);
            } else if (kv.value instanceof Number) {
                body.addProperty(kv.key, (Number) kv.value);
            } else if (kv.value instanceof Boolean) {
                body.addProperty(kv.key, (Boolean) kv.value);
            } else {
                body.add(kv.key, JsonUtils.gson().toJsonTree(kv.value));
            }
        }
        return JsonUtils.toJson(body);
    }
}
