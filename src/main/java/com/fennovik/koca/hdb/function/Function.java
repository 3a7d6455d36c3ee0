/*
 * Holds one SQL function's definition: its name, upper-cased by the constructors, its argument
 * count, a map from each DbTypeEnum to the FunctionConverter class for that database, and an
 * optional default converter class.
 */
package com.fennovik.koca.hdb.function;

import java.util.EnumMap;

@SuppressWarnings("unchecked")
public class Function {
	
	private String name;
	private int argsNum;
	/**
	 * Stored by reference, so later changes to the caller's map are visible here.
	 */
	private EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> functionConverterMap;
	private Class<? extends FunctionConverter> defaultFunctionConverter;

	public Function(String name, int argsNum, EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> functionConverterMap) {
		// Delegates with a null default converter.
		this(name, argsNum, functionConverterMap,null);
	}

	public Function(String name, int argsNum, EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> functionConverterMap,Class<? extends FunctionConverter> defaultFunctionConverter) {
		super();
		// Upper-casing makes "nvl" and "NVL" the same name; a null name throws
		// NullPointerException. setName stores its argument without this step.
		this.name = name.toUpperCase();
		this.argsNum = argsNum;
		this.functionConverterMap = functionConverterMap;
		this.defaultFunctionConverter = defaultFunctionConverter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getArgsNum() {
		return argsNum;
	}

	public void setArgsNum(int argsNum) {
		this.argsNum = argsNum;
	}

	public EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> getFunctionConverterMap() {
		return functionConverterMap;
	}

	public void setFunctionConverterMap(
			EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> functionConverterMap) {
		this.functionConverterMap = functionConverterMap;
	}

	public Class<? extends FunctionConverter> getDefaultFunctionConverter() {
		return defaultFunctionConverter;
	}

	public void setDefaultFunctionConverter(Class<? extends FunctionConverter> defaultFunctionConverter) {
		this.defaultFunctionConverter = defaultFunctionConverter;
	}
	
}
