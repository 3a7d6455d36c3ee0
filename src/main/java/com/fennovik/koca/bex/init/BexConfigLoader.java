/*
 * At load time, collects every BexParser bean by type, reads each resource matching bexPath as XML
 * and turns every api element into a BexApi with the parser for its type attribute. Definitions
 * whose id is on the comma-separated black list, or that the optional validator rejects, are
 * skipped. The rest are stored by id for getApi, which ApiServiceFacade calls per request. An
 * unreadable file, an unknown type or a bad attribute stops the load with an exception.
 */
package com.fennovik.koca.bex.init;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.parser.BexParser;
import com.fennovik.koca.core.context.AppLoader;
import com.fennovik.koca.core.exception.BaseRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 启动时读取 bexPath 匹配的每个 bex 文件，按 api 的 type 交给该类型的解析器，按 id 保存接口定义
 */
public class BexConfigLoader implements AppLoader, ApplicationContextAware {
    /** 在执行器与处理器加载之后 */
    public static final int ORDER = 102;

    private static final Logger log = LoggerFactory.getLogger(BexConfigLoader.class);

    /**
     * ConcurrentHashMap lets request threads call getApi while load writes.
     */
    private final Map<String, BexApi> apis = new ConcurrentHashMap<>();

    private ApplicationContext applicationContext;

    private String bexPath;

    /**
     * Optional; when it is null, every definition that is not black-listed is kept.
     */
    private BexApiValidator bexApiValidator;

    private String blackList;

    @Override
    public int getOrder() {
        return ORDER;
    }

    @Override
    public void load() {
        // If two parsers report the same type, the one seen later in getBeansOfType order replaces
        // the earlier one.
        Map<String, BexParser> parsers = new HashMap<>();
        for (BexParser parser : applicationContext.getBeansOfType(BexParser.class).values()) {
            parsers.put(parser.getType(), parser);
        }
        // tokenizeToStringArray trims tokens, drops empty ones and returns an empty array for
        // null, so "a, b,,c" gives {a, b, c} and a null list blocks nothing.
        Set<String> blackIds = new HashSet<>(Arrays.asList(StringUtils.tokenizeToStringArray(blackList, ",")));
        // The map is cleared before reading, so a repeated load replaces the previous definitions
        // instead of adding to them.
        apis.clear();
        for (Resource resource : resources()) {
            NodeList elements = read(resource).getElementsByTagName("api");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                // An element without a type attribute yields an empty string, which matches no
                // parser and throws API_TYPE_UNKNOWN.
                BexParser parser = parsers.get(element.getAttribute("type"));
                if (parser == null) {
                    throw new BaseRuntimeException(BexMessage.API_TYPE_UNKNOWN, null, element.getAttribute("id"), element.getAttribute("type"));
                }
                BexApi api = parser.parse(element);
                if (blackIds.contains(api.getId())) {
                    log.info("BEX接口[{}]在黑名单中，不加载", api.getId());
                } else if (bexApiValidator != null && !bexApiValidator.validate(api)) {
                    log.warn("BEX接口[{}]未通过规范校验，不加载", api.getId());
                } else {
                    // A repeated id replaces the earlier definition without a warning.
                    apis.put(api.getId(), api);
                }
            }
        }
        log.info("BEX接口加载完成，共{}个", apis.size());
    }

    /**
     * @return 该 id 的接口定义，不存在时为 null
     */
    public BexApi getApi(String id) {
        // ConcurrentHashMap rejects null keys, so a null id returns null here instead of throwing.
        return id == null ? null : apis.get(id);
    }

    private Resource[] resources() {
        try {
            // getResources accepts Spring location patterns, so one bexPath can match many files.
            return applicationContext.getResources(bexPath);
        } catch (IOException e) {
            throw new BaseRuntimeException(BexMessage.API_FILE_ERROR, e, bexPath, e.getMessage());
        }
    }

    private Element read(Resource resource) {
        try (InputStream in = resource.getInputStream()) {
            // Try-with-resources closes the stream whether or not parsing fails. Any IO or XML
            // error is wrapped with the resource description and the cause.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new BaseRuntimeException(BexMessage.API_FILE_ERROR, e, resource.getDescription(), e.getMessage());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setBexPath(String bexPath) {
        this.bexPath = bexPath;
    }

    public void setBexApiValidator(BexApiValidator bexApiValidator) {
        this.bexApiValidator = bexApiValidator;
    }

    public void setBlackList(String blackList) {
        this.blackList = blackList;
    }
}
