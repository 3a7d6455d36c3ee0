package com.fennovik.koca.bex.param.provider;

import com.fennovik.koca.bex.param.config.CommonParamAttribute;

/**
 * 公共参数取值
 */
public interface CommonParamProvider {

    /**
     * @return 参数值，没有时为 null
     */
    Object getValue(CommonParamAttribute attribute);
}
