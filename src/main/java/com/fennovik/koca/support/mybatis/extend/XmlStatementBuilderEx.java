/*
 * Registers batch and jdbcUpdate nodes through MyBatis' normal statement parsing by handing the
 * parent a copy renamed to update. After parsing, it records under namespace plus id which of the
 * two kinds the method was. The original node is kept so that its real name is the one recorded.
 */
package com.fennovik.koca.support.mybatis.extend;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.builder.xml.XMLStatementBuilder;
import org.apache.ibatis.parsing.XNode;
import org.w3c.dom.Node;

/**
 * 描述：解析xml中的 batch、jdbcUpdate 节点
 * 节点按update语句注册为MappedStatement，并在配置中记录方法对应的节点类型
 */
public class XmlStatementBuilderEx extends XMLStatementBuilder {

    private final KocaJdbcMybatisConfiguration kocaConfiguration;
    private final MapperBuilderAssistant builderAssistant;
    private final XNode context;

    public XmlStatementBuilderEx(KocaJdbcMybatisConfiguration configuration, MapperBuilderAssistant builderAssistant,
                                 XNode context, String databaseId) {
        super(configuration, builderAssistant, asUpdate(context), databaseId);
        this.kocaConfiguration = configuration;
        this.builderAssistant = builderAssistant;
        this.context = context;
    }

    @Override
    public void parseStatementNode() {
        // Recorded only after the parent returns. If the parent throws, for example
        // IncompleteElementException, nothing is recorded until the retry succeeds. A node skipped
        // for a non-matching databaseId also returns normally, so its kind is recorded too.
        super.parseStatementNode();
        // Example: <batch id="saveAll"> in namespace OrderMapper records OrderMapper.saveAll with
        // kind batch.
        kocaConfiguration.addKocaJdbcMethod(builderAssistant.getCurrentNamespace() + "." + context.getStringAttribute("id"),
                context.getName());
    }

    /**
     * MyBatis has no command type for these nodes: a renamed copy is built as an update
     */
    private static XNode asUpdate(XNode context) {
        // A deep clone keeps the original node's name and children, since renameNode on an element
        // renames it in place.
        Node node = context.getNode().cloneNode(true);
        return context.newXNode(node.getOwnerDocument().renameNode(node, null, "update"));
    }
}
