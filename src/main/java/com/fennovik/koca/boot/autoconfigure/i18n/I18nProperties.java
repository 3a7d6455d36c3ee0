/*
 * Holds the koca.i18n settings: an enabled flag that defaults to false and is checked directly by
 * I18nAutoConfiguration's conditions, and the AspectJ pointcut expression its advisor uses.
 */
package com.fennovik.koca.boot.autoconfigure.i18n;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>
 * 〈配置属性〉
 *
 */

@ConfigurationProperties(I18nProperties.PREFIX)
public class I18nProperties {

    /**
     * Shared with the condition annotations in I18nAutoConfiguration so that their property names
     * stay aligned with this binding prefix.
     */
    public static final String PREFIX = "koca.i18n";

    /**
     * 是否启用
     */
    private boolean enabled = false;

    /**
     * 切点
     */
    private String pointCutExp = "execution(com.fennovik.koca.core.protocol.Result+ *.*(..))";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPointCutExp() {
        return pointCutExp;
    }

    public void setPointCutExp(String pointCutExp) {
        this.pointCutExp = pointCutExp;
    }
}
