/*
 * Intercepts mapper calls and turns qualifying list queries into paged results. invoke asks
 * isPageMethod whether the call has one argument (a PageParam, or a map holding both page keys)
 * and a declared List return. If not, the call proceeds unchanged. Otherwise toPageParam builds
 * the paging values, PageHelper is started for a nonzero page size, the query runs, and the rows
 * plus a total are wrapped in a PageList.
 */
package com.fennovik.koca.support.mybatis.aop;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.fennovik.koca.core.protocol.page.PageList;
import com.fennovik.koca.core.protocol.page.PageParam;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 描述：分页
 * 方法返回值为 List<xx>,方法的参数只能为一个,参数为PageParam或含有[pageNum,pageSize]的map对象
 *	1、查询全部的数据
 * 	pageSize = 0
 *  2、查询第1页10条数据
 *  pageNum = 1,pageSize = 10
 *
 *  如果参数传递正确的话，返回分页处理后的PageList
 */
public class PageAdvice implements MethodInterceptor {

	private final String pageNumKey = "pageNum";
	private final String pageSizeKey = "pageSize";


	/**
	 *	mapper接口方法内部拦截处理
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object[] args = invocation.getArguments();
		Method method = invocation.getMethod();

		//非分页查询执行方法使用正常处理方式
		if(!isPageMethod(args,method)){
			return invocation.proceed();
		}

		//封装分页参数
		PageParam pageParam=toPageParam(args);
		// A page size of 0 skips PageHelper so the query returns every row, and the total then
		// comes from the list size below.
		if (pageParam.getPageSize()!=0) {
			//使用PageHelper开启分页查询
			PageHelper.startPage(pageParam.getPageNum(), pageParam.getPageSize());
		}
		//执行分页sql查询
		Object obj =invocation.proceed();

		long total;
		List list;
		//处理Page中的total数据
		if (obj instanceof Page) {
			Page pageList = (Page)obj;
			list = pageList;
			total = pageList.getTotal();
		}else {
			//处理全局查询情况为List的情况 ， 使用其长度做为total
			list = (List)obj;
			total = list.size();
		}
		//构建分页参数PageList
		return new PageList.Builder()
				.total(total)
				.list(list)
				.build();
	}

	/**
	 * 判断是否为分页查询方法
	 */
	protected boolean isPageMethod(Object[] args , Method method){
		//如果参数非1或者返回值非分页list时	,拦截器不生效
		if(1 != args.length || List.class != method.getReturnType()){
			return false;
		}

		//非分页查询方法判别
		//参数不为PageParam或者Map<String,Object>时，不生效
		if(args[0] instanceof PageParam){
			return true;
		}else if(args[0] instanceof Map){
			Map paramMap = (Map)args[0];
			if(paramMap.containsKey(pageNumKey)&&paramMap.containsKey(pageSizeKey)){
				return true;
			}
		}
		return false;
	}


	/**
	 * 方法的参数转变成PageParam
	 */
	protected PageParam toPageParam(Object[] args){
		if(args[0] instanceof PageParam){
			return  (PageParam)args[0];
		}else if(args[0] instanceof Map){
			Map paramMap = (Map)args[0];

			// The map values must be Integer: a Long or String value throws ClassCastException,
			// and a null value throws NullPointerException on unboxing.
			int pageNum = (Integer) paramMap.get(pageNumKey);
			int pageSize = (Integer) paramMap.get(pageSizeKey);
			return new PageParam(pageNum,pageSize);
		}
		return new PageParam();
	}
}
