/*
 * Enables SQL function replacement only when koca.jdbc.sql-function.replace.enabled is "true". In
 * that case it imports the registrar that turns func_replace properties files into collector
 * beans, then wires those collectors and any AbstractSqlWrapper beans into a
 * CompositeFunctionSqlParser that also receives SqlFunctionReplaceProperties.
 */
package com.fennovik.koca.hdb.function.config;

import com.fennovik.koca.hdb.function.CompositeFunctionSqlParser;
import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollector;
import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollectorRegistrar;
import com.fennovik.koca.hdb.function.deparser.FunctionSqlParser;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;
import com.fennovik.koca.hdb.function.regex.FunctionSqlRegexParser;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@EnableConfigurationProperties(SqlFunctionReplaceProperties.class)
@ConditionalOnProperty(name = "koca.jdbc.sql-function.replace.enabled", havingValue = "true")
@Import({SqlFunctionCollectorRegistrar.class})
public class SqlFunctionAutoConfiguration {

	// Skipped when a bean named "koca-jdbc-compositeFunctionSqlParser" already exists, which lets
	// an application supply its own composite parser.
	@Bean
	@ConditionalOnMissingBean(name = "koca-jdbc-compositeFunctionSqlParser")
	public CompositeFunctionSqlParser compositeFunctionSqlParser(
			ObjectProvider<List<SqlFunctionCollector>> collectorProvider,
			ObjectProvider<List<AbstractSqlWrapper>> convertersProvider,
			SqlFunctionReplaceProperties properties) {
		// getIfAvailable yields null when no collector beans exist, and FunctionExpressionDeParser
		// then starts with an empty map, so no function is renamed.
		FunctionSqlParser functionSqlParser = new FunctionSqlParser(collectorProvider.getIfAvailable());
		// The regex-based parser gets the wrapper beans the same way, or null when there are none.
		FunctionSqlRegexParser functionSqlRegexParser = new FunctionSqlRegexParser(convertersProvider.getIfAvailable());
		return new CompositeFunctionSqlParser(functionSqlParser, functionSqlRegexParser, properties);
	}

}
