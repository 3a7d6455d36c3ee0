/*
 * Binds the koca.bex.* settings. These are the resource pattern used to find BEX XML files, a
 * blacklist string passed to the config loader, and nested parameter options read by the argument
 * resolver and BasicParamHandler.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "koca.bex")
public class BexProperties {
    private String bexPath = "classpath*:**/*-bex.xml";

    /**
     * No default, so it stays null unless koca.bex.black-list is set.
     */
    private String blackList;

    // 参数相关参数的配置内容
    private Param param = new Param();

    public String getBexPath() {
        return bexPath;
    }

    public void setBexPath(String bexPath) {
        this.bexPath = bexPath;
    }

    public String getBlackList() {
        return blackList;
    }

    public void setBlackList(String blackList) {
        this.blackList = blackList;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    /**
     * Non-static inner class. The field initializer above provides an instance, so getParam() is
     * non-null unless setParam(null) is called, which the bean methods that call getParam().isX()
     * rely on.
     */
    public class Param {
        // 是否允许空串
        private boolean allowEmptyString = true;
        // 汉字到底占用几个长度
        private int chineseLength = 2;
        // 是否自动去除字符串两边的空格
        private boolean autoTrim = false;
        /**
         * Defaults to false and is read by both the JSON argument resolver and BasicParamHandler.
         */
        private boolean keyRequired = false;

        public boolean isAllowEmptyString() {
            return allowEmptyString;
        }

        public void setAllowEmptyString(boolean allowEmptyString) {
            this.allowEmptyString = allowEmptyString;
        }

        public int getChineseLength() {
            return chineseLength;
        }

        public void setChineseLength(int chineseLength) {
            this.chineseLength = chineseLength;
        }

        public boolean isAutoTrim() {
            return autoTrim;
        }

        public void setAutoTrim(boolean autoTrim) {
            this.autoTrim = autoTrim;
        }

        public boolean isKeyRequired() {
            return keyRequired;
        }

        public void setKeyRequired(boolean keyRequired) {
            this.keyRequired = keyRequired;
        }
    }
}
