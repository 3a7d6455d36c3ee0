/*
 * Gives one shared holder whose get, put and remove calls each fetch the map from
 * ThreadMap.getThreadMap() on every call, so the holder keeps no values of its own.
 */
package com.fennovik.koca.core.context;

/**
 * 线程上下文键值存储类，用于同一线程间共享参数。
 * 
 * 请求处理类可以往存储中预先放置本地参数，这些参数可以用于整个请求线程，不用依赖方法传参。
 * 
 * 需要特别注意的是，如果使用层级有些深，一些特权键值建议声明在ThreadMap中，
 * 复杂的键值尽量不要用于深层次调用传参，影响代码可读性。
 * <p>
 * ThreadContextHolder
 * </p>
 *
 */
public class ThreadContextHolder{


	private static final ThreadContextHolder CONTEXT = new ThreadContextHolder();

	protected ThreadContextHolder() {
		super();
	}

	public static ThreadContextHolder getContext() {
		return CONTEXT;
	}

    
	public <T> T get(String key,T defaultVal) {
		return this.getThreadMap().get(key,defaultVal);
    }
	
	public void put(String key, Object value) {
		this.getThreadMap().put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// Passes null as the default, so a missing key yields null. The cast is unchecked, so a
		// wrong T fails only where the caller uses the value.
		return (T) this.getThreadMap().get(key,null);
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(String key) {
		return (T) this.getThreadMap().remove(key);
    }

    /**
	 * 获取当前线程的ThreadMap。
	 * @return 本地线程map参数对象
	 */
	private ThreadMap getThreadMap() {
		return ThreadMap.getThreadMap();
	}
}
