/*
 * Runs one XML-defined statement as a JDBC batch through DbStream: each element of the parameter
 * list is bound as one row, the batch is executed, and the stream is closed in finally whatever
 * happens. The result adds the count from execute() to getNum().
 */
package com.fennovik.koca.support.mybatis.extend.executor;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.jdbc.DbStream;
import com.fennovik.koca.support.datasource.DataSourceUtils;
import com.fennovik.koca.support.mybatis.model.XmlStatementModel;

import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

public class DbStreamExecutor {
	private static final String DEFAULT_DS_ID_KEY = "koca.jdbc.default-data-source-id";
	
	public int execute(XmlStatementModel xmlStatementModel, List<Object> param){
		String dataSourceId = xmlStatementModel.getDataSourceId()==null ? AppContext.getDefaultConfigProperty(DEFAULT_DS_ID_KEY):xmlStatementModel.getDataSourceId(); 
		DataSource dataSource = null;
		try{
			 // An id that DataSourceUtils rejects with IllegalArgumentException falls back to the
			 // DataSource bean from AppContext.
			 dataSource = DataSourceUtils.get(dataSourceId);
		}catch (IllegalArgumentException e) {
			dataSource = AppContext.getBean(DataSource.class);
		}
		DbStream dbStream = new DbStream(dataSource);
		try{
			// Without a configured fetch size, 5000 is passed to open.
			int fetchSize = xmlStatementModel.getFetchSize()==null ? 5000: xmlStatementModel.getFetchSize();
			dbStream.open(xmlStatementModel.getSql(), fetchSize);
			for(Object o: param){
				// A null entry is a row too; it binds no values.
				dbStream.setParam(o != null ? o : new HashMap<>(1));
				dbStream.moveParamNext();
			}
			return dbStream.execute() + dbStream.getNum();
		}finally{
			dbStream.close();
		}
	}
}
