/*
 * Builds, once at class load, a registry that maps portable SQL function names to
 * database-specific converter classes. The static block pairs each name with an EnumMap of
 * per-database converters and an optional default converter, wraps them in a Function, and hands
 * it to addFunction. addFunction turns every mapped class into an anonymous AbstractSqlWrapper
 * that reports one database type and instantiates the class on each wrapSql call, then appends it
 * to a per-type list. A default class becomes one more wrapper, keyed by name. The lookup methods
 * only read the two static maps, and addFunction can still extend those maps after initialization.
 */
package com.fennovik.koca.hdb.function;

import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;
import com.fennovik.koca.hdb.function.regex.charindex.MssqlCharIndex;
import com.fennovik.koca.hdb.function.regex.charindex.MysqlCharIndex;
import com.fennovik.koca.hdb.function.regex.charindex.PostgresqlCharIndex;
import com.fennovik.koca.hdb.function.regex.concat.MssqlConcat;
import com.fennovik.koca.hdb.function.regex.concat.MysqlConcat;
import com.fennovik.koca.hdb.function.regex.concat.OracleConcat;
import com.fennovik.koca.hdb.function.regex.converter.Agg;
import com.fennovik.koca.hdb.function.regex.converter.BitAnd;
import com.fennovik.koca.hdb.function.regex.converter.BitOr;
import com.fennovik.koca.hdb.function.regex.converter.Chr;
import com.fennovik.koca.hdb.function.regex.converter.DateAddInterval;
import com.fennovik.koca.hdb.function.regex.converter.DateAddMonth;
import com.fennovik.koca.hdb.function.regex.converter.DateFormat;
import com.fennovik.koca.hdb.function.regex.converter.DayDiff;
import com.fennovik.koca.hdb.function.regex.converter.Guid;
import com.fennovik.koca.hdb.function.regex.converter.IfNotEquals;
import com.fennovik.koca.hdb.function.regex.converter.IfNull;
import com.fennovik.koca.hdb.function.regex.converter.Lpad;
import com.fennovik.koca.hdb.function.regex.converter.NowDate;
import com.fennovik.koca.hdb.function.regex.converter.NowDateInt;
import com.fennovik.koca.hdb.function.regex.converter.NumToDurationStr;
import com.fennovik.koca.hdb.function.regex.converter.StrAddComma;
import com.fennovik.koca.hdb.function.regex.converter.StrIsEmpty;
import com.fennovik.koca.hdb.function.regex.converter.StrToDate;
import com.fennovik.koca.hdb.function.regex.converter.StrToInt;
import com.fennovik.koca.hdb.function.regex.converter.StrToTime;
import com.fennovik.koca.hdb.function.regex.ifelse.MssqlIfEquals;
import com.fennovik.koca.hdb.function.regex.ifelse.MysqlIfEquals;
import com.fennovik.koca.hdb.function.regex.ifelse.OracleIfEquals;
import com.fennovik.koca.hdb.function.regex.numtochar.MssqlNumToChar;
import com.fennovik.koca.hdb.function.regex.numtochar.MysqlNumToChar;
import com.fennovik.koca.hdb.function.regex.numtochar.OracleNumToChar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static registry that ties function names such as DB_CONCAT to converter classes per database.
 * Each registered Function yields one wrapper per mapped DbTypeEnum constant, plus one default
 * wrapper when it is given a default class.
 */
public final class FunctionCollections {
    /**
     * These names are registered in the static block below. getSqlWrapperByDbTypeAndName matches
     * them ignoring case, but the default lookups need this exact upper-case spelling.
     */
    public static final String CHAR_INDEX = "DB_CHAR_INDEX";
    public static final String CONCAT = "DB_CONCAT";
    public static final String DATE_FORMAT = "DB_DATE_FORMAT";
    public static final String IF_EQUALS = "DB_IF_EQUALS";
    public static final String IF_NOT_EQUALS = "DB_IF_NOT_EQUALS";
    public static final String NUM_TO_CHAR = "DB_NUM_TO_CHAR";
    public static final String BIT_AND = "DB_BIT_AND";
    public static final String BIT_OR = "DB_BIT_OR";
    public static final String LPAD = "DB_LPAD";

    public static final String GUID = "DB_GUID";

    public static final String NOW_DATE = "DB_NOW_DATE";

    public static final String CHR = "DB_CHR";

    public static final String AGG = "DB_STR_AGG";

    public static final String STR_ADD_COMMA = "DB_STR_ADD_COMMA";

    public static final String STR_IS_EMPTY = "DB_STR_IS_EMPTY";

    public static final String STR_TO_DATE = "DB_STR_TO_DATE";

    public static final String STR_TO_TIME = "DB_STR_TO_TIME";

    public static final String STR_TO_INT = "DB_STR_TO_INT";

    public static final String NOW_DATE_INT = "DB_NOW_DATE_INT";

    public static final String NUM_TO_DURATION_STR = "DB_NUM_TO_DURATION_STR";

    public static final String DATE_ADD_INTERVAL = "DB_DATE_ADD_INTERVAL";

    public static final String DATE_ADD_MONTH = "DB_DATE_ADD_MONTH";

    public static final String IF_NULL = "DB_IF_NULL";

    public static final String DAY_DIFF = "DB_DAY_DIFF";

    /**
     * All members are static, so the constructor is private and no instance is ever created.
     */
    private FunctionCollections() {

    }

    /**
     * Keyed by DbTypeEnum.name(), so lookups must use the constant's exact spelling. Each list
     * holds one wrapper per function mapped for that type, in registration order.
     */
    private static final Map<String, List<AbstractSqlWrapper>> DB_WRAPPER_MAP = new HashMap<>(8);
    /**
     * Keyed by the exact function name. A later default with the same name replaces the earlier
     * one.
     */
    private static final Map<String, AbstractSqlWrapper> DEFAULT_NAME_WRAPPER = new HashMap<>(8);

    static {
        // A database type left out of a map gets no type-specific wrapper for that function. Only
        // the default class passed to Function, if any, covers it.
        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> concatSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        // Only mysql and sqlserver get type-specific concat wrappers, so oracle and postgresql
        // resolve DB_CONCAT only through the OracleConcat default.
        concatSqlWrapperMap.put(DbTypeEnum.mysql, MysqlConcat.class);
        concatSqlWrapperMap.put(DbTypeEnum.sqlserver, MssqlConcat.class);
        // oracle 未重写

        Function concat = new Function(CONCAT, -1, concatSqlWrapperMap, OracleConcat.class);
        // The -1 argument count is stored on the Function and reported by getArgsNum. Nothing in
        // this class checks args against it.
        FunctionCollections.addFunction(concat);

        // This second name uses the same map and default class as DB_CONCAT, so both names produce
        // the same output.
        Function kocaConcat = new Function("KOCA_CONCAT", -1, concatSqlWrapperMap, OracleConcat.class);
        // Because the same map is reused, the mysql and sqlserver lists each gain a second concat
        // wrapper that differs only in its name.
        FunctionCollections.addFunction(kocaConcat);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> charIndexSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        charIndexSqlWrapperMap.put(DbTypeEnum.sqlserver, MssqlCharIndex.class);
        charIndexSqlWrapperMap.put(DbTypeEnum.postgresql, PostgresqlCharIndex.class);
        // mysql and oracle have no entry here, so DB_CHAR_INDEX on them falls back to the
        // MysqlCharIndex default.
        Function charIndex = new Function(CHAR_INDEX, 2, charIndexSqlWrapperMap, MysqlCharIndex.class);
        FunctionCollections.addFunction(charIndex);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> dateFormatSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        dateFormatSqlWrapperMap.put(DbTypeEnum.mysql, DateFormat.MysqlDateFormat.class);
        dateFormatSqlWrapperMap.put(DbTypeEnum.sqlserver, DateFormat.MssqlDateFormat.class);
        dateFormatSqlWrapperMap.put(DbTypeEnum.oracle, DateFormat.OracleDateFormat.class);
        dateFormatSqlWrapperMap.put(DbTypeEnum.postgresql, DateFormat.PostgresqlDateFormat.class);
        // No default class is passed here, and every database type is mapped instead. IF_EQUALS,
        // AGG, STR_TO_DATE, DATE_ADD_MONTH, IF_NULL and DAY_DIFF follow the same pattern.
        Function dateFormat = new Function(DATE_FORMAT, -1, dateFormatSqlWrapperMap);
        FunctionCollections.addFunction(dateFormat);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> ifEqualsSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        ifEqualsSqlWrapperMap.put(DbTypeEnum.mysql, MysqlIfEquals.class);
        ifEqualsSqlWrapperMap.put(DbTypeEnum.sqlserver, MssqlIfEquals.class);
        ifEqualsSqlWrapperMap.put(DbTypeEnum.oracle, OracleIfEquals.class);
        // postgresql uses the same converter class as sqlserver.
        ifEqualsSqlWrapperMap.put(DbTypeEnum.postgresql, MssqlIfEquals.class);

        // With no default class, getDefaultSqlWrapper("DB_IF_EQUALS") returns null, so only the
        // four mapped types resolve this name.
        Function ifEquals = new Function(IF_EQUALS, 4, ifEqualsSqlWrapperMap);
        FunctionCollections.addFunction(ifEquals);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> numToCharSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        numToCharSqlWrapperMap.put(DbTypeEnum.mysql, MysqlNumToChar.class);
        numToCharSqlWrapperMap.put(DbTypeEnum.oracle, OracleNumToChar.class);
        // Here sqlserver and postgresql are the unmapped types, so they get MssqlNumToChar through
        // the default.
        Function numToChar = new Function(NUM_TO_CHAR, 1, numToCharSqlWrapperMap, MssqlNumToChar.class);
        FunctionCollections.addFunction(numToChar);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> bitAndSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        bitAndSqlWrapperMap.put(DbTypeEnum.oracle, BitAnd.Oracle.class);
        // The outer BitAnd class serves as the default converter, and its nested Oracle class
        // overrides it for oracle. BIT_OR, LPAD, GUID, NOW_DATE, CHR and most later entries use
        // the same layout of an outer default with nested overrides.
        Function bitAnd = new Function(BIT_AND, 2, bitAndSqlWrapperMap, BitAnd.class);
        FunctionCollections.addFunction(bitAnd);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> bitOrSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        bitOrSqlWrapperMap.put(DbTypeEnum.oracle, BitOr.Oracle.class);
        // Same layout as BIT_AND: oracle is overridden, and the other types use the outer BitOr
        // class.
        Function bitOr = new Function(BIT_OR, 2, bitOrSqlWrapperMap, BitOr.class);
        FunctionCollections.addFunction(bitOr);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> lpadSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        lpadSqlWrapperMap.put(DbTypeEnum.sqlserver, Lpad.Sqlserver.class);
        // Only sqlserver is overridden, so mysql, oracle and postgresql all share the outer Lpad
        // converter.
        Function lpad = new Function(LPAD, 3, lpadSqlWrapperMap, Lpad.class);
        FunctionCollections.addFunction(lpad);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> guidSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        guidSqlWrapperMap.put(DbTypeEnum.sqlserver, Guid.Sqlserver.class);
        guidSqlWrapperMap.put(DbTypeEnum.oracle, Guid.Oracle.class);
        guidSqlWrapperMap.put(DbTypeEnum.postgresql, Guid.Postgresql.class);
        // mysql is the one type left out here, so it gets the outer Guid class as its converter.
        // The count of 0 is reported as-is by getArgsNum.
        Function guid = new Function(GUID, 0, guidSqlWrapperMap, Guid.class);
        FunctionCollections.addFunction(guid);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> nowDateSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        nowDateSqlWrapperMap.put(DbTypeEnum.sqlserver, NowDate.Sqlserver.class);
        nowDateSqlWrapperMap.put(DbTypeEnum.oracle, NowDate.Oracle.class);
        nowDateSqlWrapperMap.put(DbTypeEnum.postgresql, NowDate.Postgresql.class);
        // mysql is the only type without an override, so it renders DB_NOW_DATE through the outer
        // NowDate class.
        Function nowDate = new Function(NOW_DATE, 0, nowDateSqlWrapperMap, NowDate.class);
        FunctionCollections.addFunction(nowDate);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> chrSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        chrSqlWrapperMap.put(DbTypeEnum.sqlserver, Chr.Sqlserver.class);
        chrSqlWrapperMap.put(DbTypeEnum.mysql, Chr.Mysql.class);
        // oracle and postgresql fall back to the outer Chr class.
        Function chr = new Function(CHR, 1, chrSqlWrapperMap, Chr.class);
        FunctionCollections.addFunction(chr);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> aggSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        aggSqlWrapperMap.put(DbTypeEnum.sqlserver, Agg.Mssql.class);
        aggSqlWrapperMap.put(DbTypeEnum.mysql, Agg.Mysql.class);
        aggSqlWrapperMap.put(DbTypeEnum.oracle, Agg.Oracle.class);

        aggSqlWrapperMap.put(DbTypeEnum.postgresql, Agg.Postgresql.class);
        // All four types are mapped and no default is given, so DB_STR_AGG has no entry in the
        // default map.
        Function agg = new Function(AGG, 2, aggSqlWrapperMap);
        FunctionCollections.addFunction(agg);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> addCommaSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        addCommaSqlWrapperMap.put(DbTypeEnum.sqlserver, StrAddComma.Mssql.class);
        addCommaSqlWrapperMap.put(DbTypeEnum.mysql, StrAddComma.Mysql.class);
        // oracle and postgresql fall back to the outer StrAddComma default.
        Function addComma = new Function(STR_ADD_COMMA, 1, addCommaSqlWrapperMap, StrAddComma.class);
        FunctionCollections.addFunction(addComma);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> strIsEmptySqlWrapperMap = new EnumMap(DbTypeEnum.class);
        strIsEmptySqlWrapperMap.put(DbTypeEnum.oracle, StrIsEmpty.Oracle.class);
        // Only oracle has an override, so mysql, sqlserver and postgresql use the outer StrIsEmpty
        // default.
        Function strIsEmpty = new Function(STR_IS_EMPTY, 1, strIsEmptySqlWrapperMap, StrIsEmpty.class);
        FunctionCollections.addFunction(strIsEmpty);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> strToDateSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        strToDateSqlWrapperMap.put(DbTypeEnum.oracle, StrToDate.Oracle.class);
        strToDateSqlWrapperMap.put(DbTypeEnum.postgresql, StrToDate.Postgresql.class);
        strToDateSqlWrapperMap.put(DbTypeEnum.sqlserver, StrToDate.Sqlserver.class);
        strToDateSqlWrapperMap.put(DbTypeEnum.mysql, StrToDate.Mysql.class);
        // Like DB_CONCAT, KOCA_CONCAT, DB_DATE_FORMAT and DB_IF_NULL, this entry uses -1 as its
        // argument count, while all other entries use a count from 0 to 4.
        Function strToDate = new Function(STR_TO_DATE, -1, strToDateSqlWrapperMap);
        FunctionCollections.addFunction(strToDate);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> strToTimeSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        strToTimeSqlWrapperMap.put(DbTypeEnum.sqlserver, StrToTime.Sqlserver.class);
        strToTimeSqlWrapperMap.put(DbTypeEnum.mysql, StrToTime.Mysql.class);
        // sqlserver and mysql are overridden, so oracle and postgresql use StrToTime itself.
        Function strToTime = new Function(STR_TO_TIME, 2, strToTimeSqlWrapperMap, StrToTime.class);
        FunctionCollections.addFunction(strToTime);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> strToIntSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        strToIntSqlWrapperMap.put(DbTypeEnum.mysql, StrToInt.Mysql.class);
        strToIntSqlWrapperMap.put(DbTypeEnum.oracle, StrToInt.Oracle.class);
        // sqlserver and postgresql use the outer StrToInt default.
        Function strToInt = new Function(STR_TO_INT, 1, strToIntSqlWrapperMap, StrToInt.class);
        FunctionCollections.addFunction(strToInt);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> nowDateIntSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        nowDateIntSqlWrapperMap.put(DbTypeEnum.oracle, NowDateInt.Oracle.class);
        nowDateIntSqlWrapperMap.put(DbTypeEnum.sqlserver, NowDateInt.Sqlserver.class);
        nowDateIntSqlWrapperMap.put(DbTypeEnum.postgresql, NowDateInt.Postgresql.class);
        // mysql has no entry here, so it uses the outer NowDateInt default.
        Function nowDateInt = new Function(NOW_DATE_INT, 0, nowDateIntSqlWrapperMap, NowDateInt.class);
        FunctionCollections.addFunction(nowDateInt);


        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> numToDurationSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        numToDurationSqlWrapperMap.put(DbTypeEnum.mysql, NumToDurationStr.Mysql.class);
        numToDurationSqlWrapperMap.put(DbTypeEnum.sqlserver, NumToDurationStr.Sqlserver.class);
        // oracle and postgresql use the outer NumToDurationStr class.
        Function numToDurationStr = new Function(NUM_TO_DURATION_STR, 1, numToDurationSqlWrapperMap, NumToDurationStr.class);
        FunctionCollections.addFunction(numToDurationStr);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> dateAddIvlSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        dateAddIvlSqlWrapperMap.put(DbTypeEnum.mysql, DateAddInterval.Mysql.class);
        dateAddIvlSqlWrapperMap.put(DbTypeEnum.postgresql, DateAddInterval.Postgresql.class);
        // oracle and sqlserver have no entry and use the outer DateAddInterval class.
        Function dateAddIvl = new Function(DATE_ADD_INTERVAL, 2, dateAddIvlSqlWrapperMap, DateAddInterval.class);
        FunctionCollections.addFunction(dateAddIvl);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> dateAddMonthSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        dateAddMonthSqlWrapperMap.put(DbTypeEnum.mysql, DateAddMonth.Mysql.class);
        dateAddMonthSqlWrapperMap.put(DbTypeEnum.postgresql, DateAddMonth.Postgresql.class);
        dateAddMonthSqlWrapperMap.put(DbTypeEnum.sqlserver, DateAddMonth.Sqlserver.class);
        dateAddMonthSqlWrapperMap.put(DbTypeEnum.oracle, DateAddMonth.Oracle.class);
        // All four types are mapped and no default exists, so a type string that is not a
        // registered key gets no DB_DATE_ADD_MONTH wrapper from either lookup.
        Function dateAddMonth = new Function(DATE_ADD_MONTH, 2, dateAddMonthSqlWrapperMap);
        FunctionCollections.addFunction(dateAddMonth);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> ifNullSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        ifNullSqlWrapperMap.put(DbTypeEnum.mysql, IfNull.Mysql.class);
        ifNullSqlWrapperMap.put(DbTypeEnum.sqlserver, IfNull.Sqlserver.class);
        ifNullSqlWrapperMap.put(DbTypeEnum.oracle, IfNull.Oracle.class);
        ifNullSqlWrapperMap.put(DbTypeEnum.postgresql, IfNull.Postgresql.class);
        Function ifNull = new Function(IF_NULL, -1, ifNullSqlWrapperMap);
        FunctionCollections.addFunction(ifNull);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> ifNotEqualsSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        ifNotEqualsSqlWrapperMap.put(DbTypeEnum.mysql, IfNotEquals.Mysql.class);
        // Only mysql is overridden, and every other type relies on the IfNotEquals default
        // wrapper.
        Function ifNotEquals = new Function(IF_NOT_EQUALS, 4, ifNotEqualsSqlWrapperMap, IfNotEquals.class);
        FunctionCollections.addFunction(ifNotEquals);

        EnumMap<DbTypeEnum, Class<? extends FunctionConverter>> dayDiffSqlWrapperMap = new EnumMap(DbTypeEnum.class);
        dayDiffSqlWrapperMap.put(DbTypeEnum.mysql, DayDiff.Mysql.class);
        dayDiffSqlWrapperMap.put(DbTypeEnum.oracle, DayDiff.Oracle.class);
        dayDiffSqlWrapperMap.put(DbTypeEnum.sqlserver, DayDiff.Sqlserver.class);
        dayDiffSqlWrapperMap.put(DbTypeEnum.postgresql, DayDiff.Postgresql.class);
        Function dayDiff = new Function(DAY_DIFF, 2, dayDiffSqlWrapperMap);
        // At the end of this block the mysql list holds 17 wrappers, one per function that maps
        // mysql. The default map holds 18 entries, one per Function given a default class, out of
        // 25 registered names.
        FunctionCollections.addFunction(dayDiff);



    }

    /**
     * Appends one wrapper per converter-map entry to that database type's list, and stores one
     * default wrapper by name. If the same name and type are registered twice, the first wrapper
     * still wins in getSqlWrapperByDbTypeAndName, while the default is replaced.
     */
    public static void addFunction(Function function) {
        // A Function with a null converter map registers nothing per type, yet its default, if
        // any, is still stored below.
        if (function.getFunctionConverterMap() != null) {
            // Each entry produces its own wrapper, so a map with k types adds exactly one wrapper
            // to each of k lists.
            for (final Map.Entry<DbTypeEnum, Class<? extends FunctionConverter>> entry : function.getFunctionConverterMap().entrySet()) {
                // This uses name(), not toString(). The string becomes both the map key and the
                // only element returned by getDbTypes().
                String dbType = entry.getKey().name();
                // The wrapper keeps references to function and entry rather than copies, and it
                // reads the name and argument count from the Function on every call.
                AbstractSqlWrapper converter = new AbstractSqlWrapper() {

                    @Override
                    public List<String> getDbTypes() {
                        // A new single-element list is built on each call, for example
                        // ["sqlserver"] for the MssqlConcat wrapper.
                        return Arrays.asList(dbType);
                    }

                    @Override
                    public String getName() {
                        return function.getName();
                    }

                    @Override
                    public int getArgsNum() {
                        return function.getArgsNum();
                    }

                    // functionName is handed to convert unchanged, and the wrapper does not
                    // compare it to getName.
                    @Override
                    public String wrapSql(String functionName, String... args) {
                        try {
                            // A fresh converter is created on every call, so the class needs an
                            // accessible no-argument constructor. Any exception, including a
                            // runtime one thrown by convert, is rethrown wrapped in a new
                            // RuntimeException.
                            return entry.getValue().newInstance().convert(functionName, args);
                        } catch (Exception e) {
                            // The original exception is kept as the cause, so callers must use
                            // getCause to see what the converter actually threw.
                            throw new RuntimeException(e);
                        }
                    }
                };
                // Lists are created on first use, so a type only becomes a key once some function
                // maps it.
                if (!DB_WRAPPER_MAP.containsKey(dbType)) {
                    DB_WRAPPER_MAP.put(dbType, new ArrayList<>());
                }
                // Appending keeps registration order, which decides the winner when two wrappers
                // on one list share a name ignoring case.
                DB_WRAPPER_MAP.get(dbType).add(converter);
            }

        }
        // The default wrapper is registered separately from the per-type ones whenever a default
        // class is present.
        if (function.getDefaultFunctionConverter() != null) {
            // DB_CONCAT and KOCA_CONCAT end up as two separate default entries backed by the same
            // OracleConcat class.
            DEFAULT_NAME_WRAPPER.put(function.getName(), new AbstractSqlWrapper() {
                @Override
                public List<String> getDbTypes() {
                    // This returns null, not an empty list, because the default wrapper is not
                    // tied to any database type. Callers must allow for null.
                    return null;
                }

                @Override
                public String getName() {
                    return function.getName();
                }


                @Override
                public String wrapSql(String functionName, String... args) {
                    try {
                        // Same per-call instantiation and exception wrapping as the type-specific
                        // wrapper.
                        return function.getDefaultFunctionConverter().newInstance().convert(functionName, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public int getArgsNum() {
                    return function.getArgsNum();
                }
            });

        }
    }

    /**
     * Returns the registry's own list, not a copy. An unknown or null type gives an immutable
     * empty list.
     */
    public static List<AbstractSqlWrapper> getSqlWrappersByDbType(String dbType) {
        // Keys are name() values such as "mysql", so "MYSQL" or "MySQL" returns the empty list
        // rather than any wrapper.
        return DB_WRAPPER_MAP.getOrDefault(dbType, Collections.emptyList());
    }

    /**
     * The name match ignores case, unlike getDefaultSqlWrapper, and the first registered match
     * wins. Returns null when the type is unknown or no name matches, including when funcName is
     * null.
     */
    public static AbstractSqlWrapper getSqlWrapperByDbTypeAndName(String dbType, String funcName) {
        List<AbstractSqlWrapper> sqlWrappers = getSqlWrappersByDbType(dbType);
        // The size check only skips building a stream, since an empty list would yield null from
        // the stream anyway.
        if (sqlWrappers.size() > 0) {
            // For ("mysql", "koca_concat") the DB_CONCAT wrapper is tested first and rejected,
            // then the KOCA_CONCAT wrapper matches.
            return sqlWrappers.stream().filter(x -> x.getName().equalsIgnoreCase(funcName))
                    .findFirst().orElse(null);
        }
        return null;
    }

    /**
     * Names with no default wrapper are dropped, so the result may be shorter than the set. Its
     * order follows the set's iteration order.
     */
    public static List<AbstractSqlWrapper> getDefaultSqlWrappers(Set<String> functionNames) {
        // For {"DB_CONCAT", "DB_IF_EQUALS"} the result has one wrapper, since DB_IF_EQUALS was
        // registered without a default.
        return functionNames.stream().map(x -> DEFAULT_NAME_WRAPPER.get(x)).filter(x -> x != null).collect(Collectors.toList());
    }

    /**
     * Exact, case-sensitive lookup. Returns null when the function has no default.
     */
    public static AbstractSqlWrapper getDefaultSqlWrapper(String functionName) {
        // "DB_CONCAT" returns the OracleConcat-backed wrapper, while "db_concat" returns null even
        // though getSqlWrapperByDbTypeAndName would accept that spelling.
        return DEFAULT_NAME_WRAPPER.get(functionName);
    }
}
