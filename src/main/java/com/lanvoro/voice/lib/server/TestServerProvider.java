package com.lanvoro.voice.lib.server;

/**
 * 测试环境，与正式环境同为本机的服务
 */
public class TestServerProvider extends ReleaseServerProvider {
}
