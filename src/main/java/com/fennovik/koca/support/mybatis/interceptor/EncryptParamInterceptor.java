/*
 * MyBatis plugin around ParameterHandler.setParameters that encrypts bound values for configured
 * columns. It parses the bound SQL with JSqlParser. For a single statement that touches a masked
 * table, it first gathers the parameter values as MyBatis resolves them and lets the normal
 * binding run. It then finds placeholders assigned to or compared with masked columns, replaces
 * those values with ciphertext from the column's algorithm, and rebinds only those positions.
 * Placeholder indexes from ParamExpDeParser serve both as positions in the gathered list and, plus
 * one, as JDBC indexes. Select handling also stores the statement and its tables in
 * StatementContextHolder.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.util.LogUtils;
import com.fennovik.koca.jdbc.deparser.JsqlparserUtils;
import com.fennovik.koca.jdbc.deparser.ParamExpDeParser;
import com.fennovik.koca.jdbc.deparser.TablesFinder;
import com.fennovik.koca.support.mybatis.mask.DataMaskProperties;
import com.fennovik.koca.support.mybatis.mask.DataMaskUtils;
import com.fennovik.koca.support.mybatis.mask.StatementContextHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.springframework.util.StringUtils;

/**
 * 作用：绑定加密后的参数
 */

@Intercepts( {
		// Only setParameters(PreparedStatement) is intercepted, so the statement is already
		// prepared and values can be overwritten after the normal binding.
		@Signature(
				type = ParameterHandler.class, 
				method = "setParameters",
				args = PreparedStatement.class)
	}
)
public class EncryptParamInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		
		Object[] args = invocation.getArgs();
		PreparedStatement ps = (PreparedStatement) args[0];
		// Plugins wrap the handler in JDK proxies, so it is unwrapped before its fields are read
		// by name; the handler must have fields called boundSql, typeHandlerRegistry,
		// parameterObject and configuration.
		ParameterHandler parameterHandler = realTarget(invocation.getTarget());
		MetaObject metaObject = SystemMetaObject.forObject(parameterHandler);
		BoundSql boundSql = (BoundSql) metaObject.getValue("boundSql");
		TypeHandlerRegistry typeHandlerRegistry = (TypeHandlerRegistry) metaObject
				.getValue("typeHandlerRegistry");
		Object parameterObject = metaObject.getValue("parameterObject");
		Configuration configuration = (Configuration) metaObject.getValue("configuration");

		List<Statement> statements = null;
		try {
			// A parse failure is only logged; statements stays null and the parameters are bound
			// unchanged.
			statements = CCJSqlParserUtil.parseStatements(boundSql.getSql()).getStatements();
		} catch (JSQLParserException e) {
			LogUtils.error("parse sql[{}] error.", boundSql.getSql(), e);
		}
		
		// Text holding several statements, or none, is bound unchanged.
		if(statements!=null && statements.size()==1) {
			Statement statement = statements.get(0);
			TablesFinder tablesNamesFinder = new TablesFinder(statement);
			// When none of the statement's tables is masked, nothing is gathered or encrypted.
			if(!DataMaskUtils.mask(tablesNamesFinder.getAllTableNames())) {
				return invocation.proceed();
			}
			
			// get params from parameterHandler
			List<Object> parameters = new ArrayList<Object>();
			List<ParameterMapping> parameterMappings = boundSql
					.getParameterMappings();
			// Resolves each value as the default handler does: additional parameters first (such
			// as foreach or bind variables), null when there is no parameter object, the object
			// itself when it is a type-handled scalar, and otherwise its property through a
			// MetaObject. OUT parameters are skipped, so the list holds one entry per value bound.
			if (parameterMappings != null) {
				for (int i = 0; i < parameterMappings.size(); i++) {
					ParameterMapping parameterMapping = parameterMappings.get(i);
					if (parameterMapping.getMode() != ParameterMode.OUT) {
						Object value;
						String propertyName = parameterMapping.getProperty();
						if (boundSql.hasAdditionalParameter(propertyName)) {
							value = boundSql.getAdditionalParameter(propertyName);
						} else if (parameterObject == null) {
							value = null;
						} else if (typeHandlerRegistry
								.hasTypeHandler(parameterObject.getClass())) {
							value = parameterObject;
						} else {
							MetaObject parameterMetaObject = configuration
									.newMetaObject(parameterObject);
							value = parameterMetaObject.getValue(propertyName);
						}
						parameters.add(value);
					}
				}
			}
			
			// proceed first to get no-encrypt params
			Object returnValue = invocation.proceed();
			
			// data mask params
			List<Integer> changedParams = new ArrayList<>();
			// The original binding has already run, so replaySetParameter only has to overwrite
			// the positions listed in changedParams. dataMask changes the parameters list in
			// place; the connection is needed only to read insert column metadata.
			dataMask(statement, parameters, changedParams, ps.getConnection());
				
			// replay setParameters to apply new value
			if(changedParams.size()>0) {
				replaySetParameter(ps, parameters, changedParams);
			}

			return returnValue;
			
		}else {
			return invocation.proceed();
		}
		
	}
	

	
	// Statements other than select, update, insert and delete leave parameters and changedParams
	// untouched.
	private void dataMask(Statement statement, List<Object> parameters, List<Integer> changedParams, Connection connection) throws SQLException {
		if(statement instanceof Select) {
			processSelect((Select)statement, parameters, changedParams);
		}else if(statement instanceof Update) {
			processUpdate((Update)statement, parameters, changedParams);
		}else if(statement instanceof Insert) {
			processInsert((Insert)statement, parameters, changedParams, connection);
		}else if(statement instanceof Delete) {
			processDelete((Delete)statement, parameters, changedParams);
		}
	}
	
	/*
	 * 形成解析表达式参数的列和索引的对应关系后,对参数列表中对应的加密列编号进行加密
	 */
	private void processUpdate(Update update, List<Object> parameters, List<Integer> changedParams) {
		
		// 获取参数对应的索引表达式 
        ParamExpDeParser expDeParser = new ParamExpDeParser();
        // Deparsing the whole update with ParamExpDeParser as visitor fills its placeholder index
        // map and its list of binary expressions; the deparsed text itself is not read.
        StatementDeParser statementDeParser = new StatementDeParser(expDeParser);
        update.accept(statementDeParser);
        Map<Expression, Integer> parameterIndexMap = expDeParser.getParameterIndexMap();
        List<BinaryExpression> binaryExpressions = expDeParser.getBinaryExpressions();
        TablesFinder tablesFinder = new TablesFinder(update);
        List<Table> allTables = tablesFinder.allTableList();
        
		// set values from parameterHandler
        List<Column> columns = update.getColumns();
        List<Expression> expressions = update.getExpressions();
        // SET columns and values pair by position. For UPDATE t SET a = ?, b = ? WHERE c = ? with
        // b masked, i = 1 gives the second placeholder, index 1, and parameters[1] becomes
        // ciphertext. An expression missing from the map is skipped.
        for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			Optional<String> tableNameOptional = JsqlparserUtils.findTableName(column, allTables);
			if(tableNameOptional.isPresent()) {
				String tableName = tableNameOptional.get();
				if(DataMaskUtils.mask(tableName, column.getColumnName())) {
					Expression expression = expressions.get(i);
					Integer paramIndex = parameterIndexMap.get(expression);
					if (paramIndex != null) {
						Object value = parameters.get(paramIndex);
						// Null values, and values whose text is empty, stay unencrypted and are
						// not marked as changed.
						if(value!=null && !StringUtils.isEmpty(value.toString())){
							parameters.set(paramIndex, encrypt(tableName, column.getColumnName(), value.toString()));
							changedParams.add(paramIndex);
						}
					}
				}
			}
		}
        
        // Parsing where clause
        processWhere(binaryExpressions, parameterIndexMap, parameters, update.getTable().getName(), changedParams);
	}
	
	private void processDelete(Delete delete, List<Object> parameters, List<Integer> changedParams) {
		// get where expression
		Expression where = delete.getWhere();
		
		// Only the WHERE clause is visited, so placeholder indexes count from its first ?. A
		// delete without WHERE, or on an unmasked table, changes nothing.
		if(where != null && DataMaskUtils.mask(delete.getTable().getName())) {
			// Get parameter binaryExpressions　and index relation
	        ParamExpDeParser expDeParser = new ParamExpDeParser();
	        where.accept(expDeParser);
	        Map<Expression, Integer> parameterIndexMap = expDeParser.getParameterIndexMap();
	        List<BinaryExpression> binaryExpressions = expDeParser.getBinaryExpressions();
	        
	        // processing where 
	        processWhere(binaryExpressions, parameterIndexMap, parameters, delete.getTable().getName(), changedParams);
		}
	}
	
	// Every collected binary expression must have a column on its left and a placeholder on its
	// right, or the casts throw. All columns are checked against the one given table name.
	private void processWhere(List<BinaryExpression> binaryExpressions, Map<Expression, Integer> parameterIndexMap, List<Object> parameters, String tableName, List<Integer> changedParams) {
        for(int i=0; i<binaryExpressions.size(); i++) {
        	BinaryExpression binaryExpression = binaryExpressions.get(i);
        	Column column = (Column)binaryExpression.getLeftExpression();
        	if(DataMaskUtils.mask(tableName, column.getColumnName())) {
        		JdbcParameter jdbcParameter = (JdbcParameter)binaryExpression.getRightExpression();
        		Integer paramIndex = parameterIndexMap.get(jdbcParameter);
				if (paramIndex != null) {
					Object value = parameters.get(paramIndex);
					if(value!=null && !StringUtils.isEmpty(value.toString())){
						parameters.set(paramIndex, encrypt(tableName, column.getColumnName(), value.toString()));
						changedParams.add(paramIndex);
					}
				}
        	}
        }
	}

	// The algorithm type and key come from the masking rule for the table and column; an empty key
	// selects the encrypt overload without a key.
	private String encrypt(String tableName, String columnName, String plainText) {
		DataMaskProperties.Algorithm crypto = DataMaskUtils.getAlgorithm(tableName, columnName);
		CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(crypto.getType());
		if(StringUtils.isEmpty(crypto.getSecretKey())) {
			// no secretKey
			return cryptoAlgorithm.encrypt(plainText);
		}else {
			return cryptoAlgorithm.encrypt(plainText, crypto.getSecretKey());
		}
	}
	
	// Encrypts VALUES placeholders whose column is masked; an insert whose items are neither a
	// single nor a multi-row expression list changes nothing.
	private void processInsert(Insert insert, List<Object> parameters, List<Integer> changedParams, Connection connection) throws SQLException {
		String table = insert.getTable().getName();
		List<Column> columns = insert.getColumns();
		
		if(DataMaskUtils.mask(table)) {
			if(columns == null) {
				// Without a column list the values follow the table's columns in their order.
				columns = new ArrayList<>();
				// Columns come from the connection's current catalog and schema, looked up by the
				// table name as written; the result set is closed by try-with-resources.
				try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), connection.getSchema(), table, null)) {
					while (rs.next()) {
						columns.add(new Column(rs.getString("COLUMN_NAME")));
					}
				}
			}
			List<ExpressionList> allInsertValues = new ArrayList<>();
			if(insert.getItemsList() instanceof MultiExpressionList) {
				MultiExpressionList multiExpressionList = (MultiExpressionList)insert.getItemsList();
				allInsertValues.addAll(multiExpressionList.getExprList());
			}else if(insert.getItemsList() instanceof ExpressionList) {
				allInsertValues.add((ExpressionList)insert.getItemsList());
			}
			ParamExpDeParser expDeParser = new ParamExpDeParser();
	        // Visiting every row's values in order makes the placeholder numbering run across
	        // rows.
	        allInsertValues.stream().forEach(x->x.getExpressions().stream().forEach(ex->ex.accept(expDeParser)));
	        Map<Expression, Integer> expressionParameterIndexMap = expDeParser.getParameterIndexMap();
			
	        for(int i=0; i<allInsertValues.size(); i++) {
	        	ExpressionList insertValues = allInsertValues.get(i);
	        	// For INSERT INTO t (a, b) VALUES (?, ?), (?, ?) with b masked, j = 1 finds index
	        	// 1 in the first row and index 3 in the second. Each row needs at least as many
	        	// values as there are columns.
	        	for(int j=0; j<columns.size(); j++) {
	        		Column column = columns.get(j);
	        		if(DataMaskUtils.mask(table, column.getColumnName())) {
	    				Expression expression = insertValues.getExpressions().get(j);
	    				Integer paramIndex = expressionParameterIndexMap.get(expression);
	    				if(paramIndex!=null) {
	    					Object value = parameters.get(paramIndex);
	    					if(value!=null && !StringUtils.isEmpty(value.toString())) {
	    						parameters.set(paramIndex, encrypt(table, column.getColumnName(), value.toString()));
	    						changedParams.add(paramIndex);
	    					}
	    				}
	        			
	    			}

	        	}
	        }
	        
		}
	}
	
	// Records the statement, its tables and its table names in StatementContextHolder before any
	// value is encrypted.
	protected void processSelect(Select select, List<Object> parameters, List<Integer> changedParams) {
		//  set select
		StatementContextHolder.setSelect(select);

		// Get parameter binaryExpressions　and index relation
        ParamExpDeParser expDeParser = new ParamExpDeParser();
        StatementDeParser statementDeParser = new StatementDeParser(expDeParser);
        select.accept(statementDeParser);
		
		// Get Tables
		TablesFinder tablesNamesFinder = new TablesFinder(select);
		List<Table> tables = tablesNamesFinder.allTableList();
		StatementContextHolder.setAllTables(tables);
		StatementContextHolder.setAllTableNames(tablesNamesFinder.getAllTableNames());
        
		// processing where 
        List<BinaryExpression> binaryExpressions = expDeParser.getBinaryExpressions();
   		Map<Expression, Integer> parameterIndexMap = expDeParser.getParameterIndexMap();

        // handle query parameters
		for(int i=0; i<binaryExpressions.size(); i++) {
        	BinaryExpression binaryExpression = binaryExpressions.get(i);
        	Column column = (Column)binaryExpression.getLeftExpression();
        	// Each compared column's table is looked up among all tables of the query; a column
        	// whose table is not found is skipped.
        	Optional<String> tableNameOptional = JsqlparserUtils.findTableName(column, tables);
        	if(tableNameOptional.isPresent()) {
        		String tableName = tableNameOptional.get();
        		if(DataMaskUtils.mask(tableName, column.getColumnName())) {
            		// The right side of a masked comparison must be a placeholder in the index
            		// map, since a missing entry cannot be unboxed to int.
            		int paramIndex = parameterIndexMap.get(binaryExpression.getRightExpression());
        			Object value = parameters.get(paramIndex);
        			if(value!=null && !StringUtils.isEmpty(value.toString())) {
        				parameters.set(paramIndex, encrypt(tableName, column.getColumnName(), String.valueOf(value)));
        				changedParams.add(paramIndex);
        			}
            	}
        			
        	}
		}
	}
	
	/*
	 * Replay setParameters method based on the parsed parameter type
	 */
	private void replaySetParameter(PreparedStatement preparedStatement,
			final List<Object> parameters, final List<Integer> changedParams) {
		
		// Rebinding uses setObject with the JDBC index one above the list position, so list index
		// 2 is rebound at parameter 3. Duplicate entries in changedParams still give one call per
		// position, because the loop runs over positions.
		List<SetParameterMethodInvocation> setParameterMethodInvocations = new LinkedList<>();
		try {
			for (int i = 0; i < parameters.size(); i++) {
				if(changedParams.contains(i)) {
					Object each = parameters.get(i);
					Class<?>[] argumentTypes = new Class[] { int.class, Object.class };
					Object[] arguments = new Object[] { i + 1, each };
					Method method = PreparedStatement.class.getMethod("setObject",
					argumentTypes);
					setParameterMethodInvocations.add(new SetParameterMethodInvocation(method,
							arguments));
				}
			}
			// All setObject methods are looked up before any is invoked, so a lookup failure
			// rebinds nothing.
			for (SetParameterMethodInvocation each : setParameterMethodInvocations) {
				each.invoke(preparedStatement);
			}
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException(ex);
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	// Pairs a reflected method with its arguments so it can be applied later to any target.
	public static class SetParameterMethodInvocation {

		private final Method method;

		private final Object[] arguments;

		public SetParameterMethodInvocation(Method method, Object[] arguments) {
			this.method = method;
			this.arguments = arguments;
		}

		public void invoke(Object target) throws InvocationTargetException,
				IllegalAccessException {
			method.invoke(target, arguments);
		}
		
	}
	
	public static class StatementDeParser extends net.sf.jsqlparser.util.deparser.StatementDeParser {
		public StatementDeParser(ParamExpDeParser expDeParser) {
			// Wires the ParamExpDeParser in as the expression visitor, with a fresh SelectDeParser
			// and buffer; only the maps the visitor collects are used.
			super(expDeParser, new SelectDeParser(), new StringBuilder());
		}
	}
	
	/**
	 * <p>Gets the actual underlying object that is proxied, recursively
	 */
	@SuppressWarnings("unchecked")
	private static <T> T realTarget(Object target) {
		// A JDK proxy's handler is in field h, and MyBatis's Plugin keeps the wrapped object in
		// target; the recursion peels off every layer of plugins.
		if (Proxy.isProxyClass(target.getClass())) {
			MetaObject metaObject = SystemMetaObject.forObject(target);
			return realTarget(metaObject.getValue("h.target"));
		}
		return (T) target;
	}
}
