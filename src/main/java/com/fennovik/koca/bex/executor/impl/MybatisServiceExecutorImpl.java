/*
 * Runs mybatis interfaces through SqlSessionTemplate. It builds the statement id, checks the
 * mapped statement's command type, and returns the affected row count for non-selects. Selects
 * return every row, or a single page in a PageList when both pageNum and pageSize are present.
 */
package com.fennovik.koca.bex.executor.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.MybatisBexApi;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.protocol.page.PageList;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.Map;

import org.apache.ibatis.mapping.SqlCommandType;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.util.StringUtils;

/**
 * 执行 SqlSessionTemplate 的语句：查询返回多行，参数带 pageNum 与 pageSize 时经 PageHelper 分页返回一页；
 * 其它语句返回影响行数
 */
public class MybatisServiceExecutorImpl implements ServiceExecutor<MybatisBexApi> {
    public static final String PAGE_NUM = "pageNum";
    public static final String PAGE_SIZE = "pageSize";

    /**
     * This namespace is used when a definition gives none.
     */
    private String commonMapper;

    /**
     * Set through a setter; while it is null, every call fails with EXECUTOR_UNAVAILABLE.
     */
    private SqlSessionTemplate sqlSessionTemplate;

    @Override
    public String getType() {
        return BexApi.TYPE_MYBATIS;
    }

    @Override
    public Object execute(MybatisBexApi api, Map<String, Object> params) {
        if (sqlSessionTemplate == null) {
            throw new BaseRuntimeException(BexMessage.EXECUTOR_UNAVAILABLE, null, getType());
        }
        // For example, with no namespace, commonMapper "common" and statement "listUser", the id
        // becomes common.listUser.
        String namespace = StringUtils.hasText(api.getNamespace()) ? api.getNamespace() : commonMapper;
        String statement = namespace + "." + api.getStatement();
        SqlCommandType commandType = sqlSessionTemplate.getConfiguration().getMappedStatement(statement).getSqlCommandType();
        if (commandType != SqlCommandType.SELECT) {
            // Every command that is not a select, such as insert, update or delete, goes through
            // update and returns the affected row count.
            return sqlSessionTemplate.update(statement, params);
        }
        Object pageNum = params.get(PAGE_NUM);
        Object pageSize = params.get(PAGE_SIZE);
        // If either value is missing, all matching rows are returned unpaged.
        if (pageNum == null || pageSize == null) {
            return sqlSessionTemplate.selectList(statement, params);
        }
        // Parsing toString() accepts both numbers and numeric strings, such as "2" and 10 for page
        // 2 of 10 rows. The next query on this thread picks up startPage and fills the returned
        // Page.
        Page<Object> page = PageHelper.startPage(Integer.parseInt(pageNum.toString()), Integer.parseInt(pageSize.toString()));
        try {
            sqlSessionTemplate.selectList(statement, params);
        } finally {
            // Clearing the page in finally keeps a failed select from leaving paging settings
            // behind for a later query on this thread.
            PageHelper.clearPage();
        }
        // The Page holds the rows of the page, and getTotal holds the count of all matching rows.
        return new PageList<>(page.getResult(), page.getTotal());
    }

    public void setCommonMapper(String commonMapper) {
        this.commonMapper = commonMapper;
    }

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }
}
