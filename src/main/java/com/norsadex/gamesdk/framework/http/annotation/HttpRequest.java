/*
 * Runtime-retained so RequestParams.init can read it. init instantiates builder, passes the
 * annotation to the builder's buildUri and takes signs as the signing list.
 */
package com.norsadex.gamesdk.framework.http.annotation;

import com.norsadex.gamesdk.framework.http.app.ParamsBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 RequestParams 子类上：请求路径和组装参数的 builder；子类的 public 字段即 body 参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpRequest {
    String path();

    Class<? extends ParamsBuilder> builder();

    String[] signs() default {};
}
