/*
 * Registers one configuration parser per backend type: Java, MyBatis, stored procedure and KCBP.
 * Each is skipped when a bean of its class, or a subclass, already exists. Unlike the executors,
 * these parsers have no classpath checks for the backend libraries, so all four are registered
 * whenever BEX is enabled and BexConfigLoader is present.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.fennovik.koca.bex.config.parser.impl.JavaBexParser;
import com.fennovik.koca.bex.config.parser.impl.KcbpBexParser;
import com.fennovik.koca.bex.config.parser.impl.MybatisBexParser;
import com.fennovik.koca.bex.config.parser.impl.ProcBexParser;
import com.fennovik.koca.bex.init.BexConfigLoader;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(BexConfigLoader.class)
public class BexParserConfiguration {
	/**
	 * Type matching includes subclasses, so registering a subclass of JavaBexParser suppresses
	 * this default.
	 */
	@Bean(value = "core-bex-parser-for-java")
	@ConditionalOnMissingBean(value = JavaBexParser.class)
	public JavaBexParser javaBexParser() {
		return new JavaBexParser();
	}

	@Bean(value = "core-bex-parser-for-mybatis")
	@ConditionalOnMissingBean(value = MybatisBexParser.class)
	public MybatisBexParser mybatisBexParser() {
		return new MybatisBexParser();
	}

	@Bean(value = "core-bex-parser-for-proc")
	@ConditionalOnMissingBean(value = ProcBexParser.class)
	public ProcBexParser procBexParser() {
		return new ProcBexParser();
	}

	@Bean(value = "core-bex-parser-for-kcbp")
	@ConditionalOnMissingBean(value = KcbpBexParser.class)
	public KcbpBexParser kcbpBexParser() {
		return new KcbpBexParser();
	}
}
