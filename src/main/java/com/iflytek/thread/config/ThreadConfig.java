/*
 * Immutable holder for a thread configuration's numeric id and name, both set once in the
 * constructor.
 */
package com.iflytek.thread.config;

/**
 * 线程配置：id相同的配置共用一个looper线程
 */
public class ThreadConfig
{
	private final int id;
	private final String name;

	public ThreadConfig(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
