/*
 * Builds one DefaultSqlFunctionCollector bean definition per database type from properties files
 * found under func_replace on the classpath. Each file's base name is the database type, and its
 * entries are merged into that type's map. Each bean gets dbType and funcReplaceMap as properties,
 * and FunctionExpressionDeParser later reads them back through the SqlFunctionCollector list. If
 * no file is found, or the lookup throws IOException, no bean is registered.
 */
package com.fennovik.koca.hdb.function.colletor;

import com.fennovik.koca.hdb.function.colletor.impl.DefaultSqlFunctionCollector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.core.type.AnnotationMetadata;

public class SqlFunctionCollectorRegistrar implements ImportBeanDefinitionRegistrar {

	private static final Logger log = LoggerFactory.getLogger(SqlFunctionCollectorRegistrar.class);
	private static final String RESOURCES_PATH = "classpath*:func_replace/**/*.properties";

	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
										BeanDefinitionRegistry registry) {
		Resource[] resources = null;
		try {
			resources = (new PathMatchingResourcePatternResolver()).getResources(RESOURCES_PATH);
		} catch (IOException e) {
			// A lookup failure is only logged, so resources stays null and the null check below
			// returns without registering anything.
			log.error(e.getMessage(), e);
		}

		if (resources == null || resources.length == 0) {
			return;
		}
		Map<String, Map<String, String>> db2FuncMap = new HashMap<>(4);
		for (Resource resource : resources) {
			try {
				String dbName = resource.getFilename();
				// 去掉".properties"后缀作为数据库类型
				dbName = dbName.substring(0, dbName.length() - 11);
				// Skips a file named exactly ".properties", whose database type would be empty.
				if (!StringUtils.isNotEmpty(dbName)) {
					continue;
				}
				Map properties = PropertiesLoaderUtils.loadProperties(resource);
				// Files with the same base name in different folders or jars share one map, and a
				// key that appears in several files keeps whichever value was loaded last.
				if (!db2FuncMap.containsKey(dbName)) {
					db2FuncMap.put(dbName, new HashMap<>(16));
				}
				db2FuncMap.get(dbName).putAll(properties);
			} catch (IOException e) {
				// An unreadable file is logged and skipped, and the remaining files are still
				// processed.
				log.error(e.getMessage(), e);
			}
		}
		for (Map.Entry<String, Map<String, String>> entry : db2FuncMap.entrySet()) {
			BeanDefinitionBuilder collectorBeanDefinitionBuilder = BeanDefinitionBuilder
					.rootBeanDefinition(DefaultSqlFunctionCollector.class);
			Map<String, Object> properties = new HashMap<>(2);
			properties.put("dbType", entry.getKey());
			properties.put("funcReplaceMap", entry.getValue());
			AbstractBeanDefinition beanDefinition = collectorBeanDefinitionBuilder.getBeanDefinition();
			properties.forEach((property, value) -> {
				PropertyValue propertyValue = new PropertyValue(property, value);
				beanDefinition.getPropertyValues().addPropertyValue(propertyValue);
			});
			// The bean name embeds the type, for example "koca-jdbc-mysqlSqlFunctionFileCollector"
			// for mysql.
			registry.registerBeanDefinition("koca-jdbc-" + entry.getKey() + "SqlFunctionFileCollector",
					beanDefinition);
		}
	}

}
