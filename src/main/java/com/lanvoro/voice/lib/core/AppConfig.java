/*
 * Holds identity and session values in one lazily created shared instance that other code reads
 * when building requests, for example VoiceHttpClient taking appId and yunvaId for its query
 * strings; every field is set through a setter with no checks.
 */
package com.lanvoro.voice.lib.core;

/**
 * 应用配置
 */
public class AppConfig {
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built object, and the
   * second null check inside the lock stops two threads that both saw null from each creating an
   * instance.
   */
  private static volatile AppConfig instance = null;
  private String appId = "";
  private String yunvaId = "";
  /**
   * sessionId is volatile, so a value set on one thread is seen by reads on any other.
   */
  private volatile String sessionId = "";
  private String nickname = "";
  /**
   * userId, token, secret and troopsId start as null, unlike the string fields above, which start
   * empty.
   */
  private String userId;
  private String token;
  private String secret;
  private String troopsId;

  private AppConfig() {

  }

  public static AppConfig getInstance() {
    if (instance == null) {
      synchronized (AppConfig.class) {
        if (instance == null) {
          instance = new AppConfig();
        }
      }
    }
    return instance;
  }


  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getTroopsId() {
    return troopsId;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public String getYunvaId() {
    return yunvaId;
  }

  public void setTroopsId(String troopsId) {
    this.troopsId = troopsId;
  }

  public String getNickname() {
    return nickname;
  }

  public void setYunvaId(String yunvaId) {
    this.yunvaId = yunvaId;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }
}
