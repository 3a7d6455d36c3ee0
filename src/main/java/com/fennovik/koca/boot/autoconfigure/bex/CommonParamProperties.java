/*
 * Binds the common-parameter lists under koca.bex.common-params: attributes applied to every
 * interface, and groups that pair interface types with their own parameters. Neither list has a
 * default, so each stays null when its property is absent.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.fennovik.koca.bex.param.config.CommonParamAttribute;
import com.fennovik.koca.bex.param.config.CommonParams;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "koca.bex.common-params")
public class CommonParamProperties {
	// 全部接口适用
	private List<CommonParamAttribute> allBexType;

	// 针对某些特殊接口适用(公共参数元组，每个元组中包含了一组接口类型与对应的公共参数)
	private List<CommonParams> bexTypes;

	/**
	 * Returns the bound list itself, which is null when unset.
	 */
	public List<CommonParamAttribute> getAllBexType() {
		return allBexType;
	}

	public void setAllBexType(List<CommonParamAttribute> allBexType) {
		this.allBexType = allBexType;
	}

	public List<CommonParams> getBexTypes() {
		return bexTypes;
	}

	public void setBexTypes(List<CommonParams> bexTypes) {
		this.bexTypes = bexTypes;
	}
}
