/*
 * Writes shared parameters into a call's parameter map before execution: first the attributes that
 * apply to every API, then each configured group whose type list contains the API's type. Values
 * come from the supplied provider, and a non-null value overwrites any request parameter of the
 * same name. Groups are applied after the global list and in list order, so for a repeated name
 * the last matching group wins.
 */
package com.fennovik.koca.bex.param;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.param.config.CommonParamAttribute;
import com.fennovik.koca.bex.param.config.CommonParams;
import com.fennovik.koca.bex.param.provider.CommonParamProvider;

import java.util.List;
import java.util.Map;

/**
 * 把公共参数加入调用参数：commonParamAttributes 用于全部接口，commonParamsList 用于其所列类型的接口；
 * 有值的公共参数覆盖同名的请求参数
 */
public class CommonParamHandler {

    private List<CommonParamAttribute> commonParamAttributes;

    private List<CommonParams> commonParamsList;

    public void handle(BexApi api, Map<String, Object> params, CommonParamProvider provider) {
        put(commonParamAttributes, params, provider);
        if (commonParamsList != null) {
            for (CommonParams commonParams : commonParamsList) {
                if (commonParams.getTypes() != null && commonParams.getTypes().contains(api.getType())) {
                    put(commonParams.getParams(), params, provider);
                }
            }
        }
    }

    private void put(List<CommonParamAttribute> attributes, Map<String, Object> params, CommonParamProvider provider) {
        // A null list means nothing is configured. Null provider values are skipped, so the
        // request's own value for that name stays.
        if (attributes == null) {
            return;
        }
        for (CommonParamAttribute attribute : attributes) {
            Object value = provider.getValue(attribute);
            if (value != null) {
                params.put(attribute.getName(), value);
            }
        }
    }

    public void setCommonParamAttributes(List<CommonParamAttribute> commonParamAttributes) {
        this.commonParamAttributes = commonParamAttributes;
    }

    public void setCommonParamsList(List<CommonParams> commonParamsList) {
        this.commonParamsList = commonParamsList;
    }
}
