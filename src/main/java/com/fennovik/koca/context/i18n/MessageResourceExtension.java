/*
 * Builds one shared ResourceBundleMessageSource whose base names come from scanning every
 * properties file under an i18n folder on the classpath, not from configuration. The constructor
 * runs the scan once when the class loads, reads bundles as UTF-8 and registers what it found;
 * getInstance hands out that single object. Each file path is cut to a classpath-relative name and
 * stripped of its locale suffixes to give a base name.
 */
package com.fennovik.koca.context.i18n;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * MessageResource 的拓展类
 * <p>
 * 用于自动扫描指定的资源路径，获取需要加载的 baseNames（其原理是 ResourceBundle中的，baseName是有格式要求的），而非人工亲自添加。
 * 这里有潜在的风险，如果有 properties 文件名称不满足格式要求，理论上应该加载成功的，也不会被加载。
 * </p>
 * <p>
 * MessageResourceExtension
 * </p>
 */
public final class MessageResourceExtension extends ResourceBundleMessageSource {

    private static final Logger logger = LoggerFactory.getLogger(MessageResourceExtension.class);

    /** properties 文件资源文件名称用"_" 分成若干部分，其中的最后两个部分如果能组成Locale的格式，则会在加载时使用，所以在确定baseName时也去除。 */
    private static final int RESOURCE_UNDERLINE_NUM = 2;

    private static final String RESOURCES_PATH = "classpath*:i18n/**/*.properties";


    /** 单例 **/
    private static MessageResourceExtension instance = new MessageResourceExtension();

    private MessageResourceExtension() {
        super();
        this.setDefaultEncoding("UTF-8");
        // When the scan finds nothing or fails with an IOException, setBasenames is skipped.
        String[] baseNames = getAllBaseNames();
        if (baseNames != null && baseNames.length > 0) {
            this.setBasenames(baseNames);
            logger.debug("baseNames : {}.", Arrays.toString(baseNames));
        }
    }

    public static MessageResourceExtension getInstance() {
        return instance;
    }

    private static String[] getAllBaseNames() {
        Set<String> baseNames = null;
        try {
            Resource[] resources = new PathMatchingResourcePatternResolver().getResources(RESOURCES_PATH);
            if (resources.length == 0) {
                return null;
            }
            // A set drops duplicates, so i18n/app_en.properties and i18n/app_zh_CN.properties
            // register i18n/app only once.
            baseNames = new HashSet<String>();
            for (Resource resource : resources) {
                String path = resource.getURL().getPath();
                // Cut from the last "i18n" folder so the name is classpath-relative, e.g.
                // "/x/i18n/classes/i18n/app_en.properties" becomes "i18n/app_en.properties".
                String i18nPath = StringUtils.substring(path, path.lastIndexOf("/i18n/") + 1);
                String baseName = getBaseName(i18nPath);
                baseNames.add(baseName);
            }
			//jsr303 hibernate validation默认的配置文件（本项目采用的是 hibernate-validator）
            baseNames.add("org/hibernate/validator/ValidationMessages");
            return baseNames.toArray(new String[baseNames.size()]);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Cuts the last underscore part twice: i18n/app_zh_CN.properties and i18n/app_en.properties
     * both become i18n/app. An underscore in the name itself is cut too, so
     * i18n/my_app_en.properties becomes i18n/my.
     */
    private static String getBaseName(String filename) {
        // 将.properties去掉
        filename = filename.replace(".properties", "");
        for (int i = 0; i<RESOURCE_UNDERLINE_NUM; i++) {
            // 去掉最后一个"_"及其后的部分
            int index = filename.lastIndexOf("_");
            if (index != -1) {
                filename = filename.substring(0, index);
            }
        }
        return filename;
    }
}
