/*
 * Implements IDao over a NamedParameterJdbcTemplate on the DynamicDataSource. Each operation first
 * checks for a dyncSql parameter and runs that SQL if present; otherwise it builds SQL from the
 * entity class by reflection. Values bind by name from the entity bean or the params map, and
 * Spring data access errors leave as DaoAccessException. getSql and initSystemCache are left to
 * subclasses.
 */
package com.norvevo.database.db;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.datasource.DynamicDataSource;
import com.norvevo.database.exception.DaoAccessException;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DataMap;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 通用数据层。实体 spaceName 对应表名（类名转下划线），属性对应列名，首个字段为主键；
 * sqlStr 中的实体名与属性名转为表名与列名，命名参数按名绑定；参数 dyncSql 为原生 SQL，其中的命名参数同样按名绑定。
 */
public abstract class DaoImpl implements IDao {

	/**
	 * Group 1 captures an optional leading colon so that ":name" placeholders stay unchanged;
	 * group 2 is the identifier that query may rename.
	 */
	private static final Pattern WORD = Pattern.compile("(:?)\\b([A-Za-z_][A-Za-z0-9_]*)");
	/**
	 * Null until Spring injects the data source through setDataSource.
	 */
	private NamedParameterJdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DynamicDataSource dataSource) {
		this.jdbc = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * Every read/write property, the id included, becomes a column, with values taken from the
	 * bean in getValue. Example: class UserInfo with userId and userName gives "insert into
	 * user_info (user_id,user_name) values (:userId,:userName)". Returns true when at least one
	 * row changed.
	 */
	@Override
	public boolean insert(MethodParam param) {
		if (isDync(param)) {
			return update(param);
		}
		Class<?> cls = entity(param);
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		for (String p : properties(cls)) {
			cols.append(cols.length() > 0 ? "," : "").append(column(p));
			vals.append(vals.length() > 0 ? "," : "").append(":").append(p);
		}
		String sql = "insert into " + column(cls.getSimpleName()) + " (" + cols + ") values (" + vals + ")";
		return run(() -> jdbc.update(sql, new BeanPropertySqlParameterSource(param.getValue())) > 0);
	}

	@Override
	public boolean edit(MethodParam param) {
		if (isDync(param)) {
			return update(param);
		}
		Class<?> cls = entity(param);
		// Every property except the id is set, so a null bean property writes NULL to its column.
		String id = idProperty(cls);
		StringBuilder sets = new StringBuilder();
		for (String p : properties(cls)) {
			if (!p.equals(id)) {
				sets.append(sets.length() > 0 ? "," : "").append(column(p)).append(" = :").append(p);
			}
		}
		String sql = "update " + column(cls.getSimpleName()) + " set " + sets + " where " + column(id) + " = :" + id;
		return run(() -> jdbc.update(sql, new BeanPropertySqlParameterSource(param.getValue())) > 0);
	}

	@Override
	public boolean delete(MethodParam param) {
		if (isDync(param)) {
			return update(param);
		}
		Class<?> cls = entity(param);
		String id = idProperty(cls);
		// Example: with id property userId and a blank infoId, the value comes from
		// params["userId"].
		Object value = Validator.isNull(param.getInfoId()) ? param.getParamsByKey(id) : param.getInfoId();
		String sql = "delete from " + column(cls.getSimpleName()) + " where " + column(id) + " = :id";
		return run(() -> jdbc.update(sql, new MapSqlParameterSource("id", value)) > 0);
	}

	@Override
	public List select(MethodParam param) {
		if (isDync(param)) {
			// dyncSql runs as given with params bound; orderby is not appended here, unlike the
			// entity branch.
			return rows(String.valueOf(param.getParamsByKey("dyncSql")), param, new MapSqlParameterSource(param.getParams()));
		}
		MapSqlParameterSource args = new MapSqlParameterSource();
		String sql = query(param, args) + orderBy(param);
		return run(() -> jdbc.query(sql, args, mapper(entity(param))));
	}

	@Override
	public Object selectById(MethodParam param) {
		// Ignores dyncSql and looks up only by infoId.
		Class<?> cls = entity(param);
		String id = idProperty(cls);
		String sql = "select * from " + column(cls.getSimpleName()) + " where " + column(id) + " = :id";
		List<?> list = run(() -> jdbc.query(sql, new MapSqlParameterSource("id", param.getInfoId()),
				mapper(cls)));
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Object selectSingle(MethodParam param) {
		List<?> list = select(param);
		// Fetches the whole result of select and keeps the first row, or null when there are none.
		return Validator.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public long count(MethodParam param) {
		// Params are bound here for the dyncSql branch, which skips query. query adds them again
		// on the entity branch, where equal names simply overwrite.
		MapSqlParameterSource args = new MapSqlParameterSource(param.getParams());
		String sql = isDync(param) ? String.valueOf(param.getParamsByKey("dyncSql")) : query(param, args);
		// A statement that already starts with "select count" is used as is. Otherwise it is
		// wrapped: "select * from user_info where 1=1" becomes "select count(*) from (select *
		// from user_info where 1=1) t". orderby never enters the count.
		String countSql = sql.trim().toLowerCase().startsWith("select count") ? sql
				: "select count(*) from (" + sql + ") t";
		return run(() -> jdbc.queryForObject(countSql, args, Long.class));
	}

	@Override
	public Page pageSelect(MethodParam param) {
		long count = count(param);
		// Example: pageIndex 3 with pageSize 10 gives offset 20. A pageIndex of 0 or below gives
		// offset 0, though the Page still reports the index passed in.
		int offset = Math.max(param.getPageIndex() - 1, 0) * param.getPageSize();
		if (isDync(param)) {
			// Uses LIMIT ... OFFSET syntax; pageLimit and pageOffset replace any params of the
			// same name for this query.
			String sql = param.getParamsByKey("dyncSql") + orderBy(param) + " limit :pageLimit offset :pageOffset";
			return new Page(param.getPageIndex(), param.getPageSize(), count, rows(sql, param, new MapSqlParameterSource(
					param.getParams()).addValue("pageLimit", param.getPageSize()).addValue("pageOffset", offset)));
		}
		MapSqlParameterSource args = new MapSqlParameterSource();
		String sql = query(param, args) + orderBy(param) + " limit :pageLimit offset :pageOffset";
		args.addValue("pageLimit", param.getPageSize()).addValue("pageOffset", offset);
		List<?> list = run(() -> jdbc.query(sql, args, mapper(entity(param))));
		return new Page(param.getPageIndex(), param.getPageSize(), count, list);
	}

	/** 行转实体：NULL 列读入基本类型属性时取该类型默认值 */
	private static <T> BeanPropertyRowMapper<T> mapper(Class<T> cls) {
		// BeanPropertyRowMapper matches underscore column names to camelCase properties, the
		// reverse of column.
		BeanPropertyRowMapper<T> mapper = BeanPropertyRowMapper.newInstance(cls);
		mapper.setPrimitivesDefaultedForNullValue(true);
		return mapper;
	}

	/** 实体查询：无 sqlStr 时查全部，再按未绑定的属性参数追加相等条件 */
	private String query(MethodParam param, MapSqlParameterSource args) {
		Class<?> cls = entity(param);
		// Default text when sqlStr is blank; the loop below rewrites its words like any caller
		// text.
		String sqlStr = Validator.isNull(param.getSqlStr()) ? " from " + cls.getSimpleName() + " where 1=1 "
				: param.getSqlStr();
		StringBuffer sb = new StringBuffer();
		List<String> props = properties(cls);
		Matcher m = WORD.matcher(sqlStr);
		// Example: for class UserInfo with property userName, "from UserInfo where userName like
		// :userName" becomes "from user_info where user_name like :userName". SQL keywords and
		// other words are written back unchanged.
		while (m.find()) {
			String word = m.group(2);
			boolean named = m.group(1).isEmpty() && (props.contains(word) || word.equals(cls.getSimpleName()));
			m.appendReplacement(sb, named ? column(word) : m.group());
		}
		m.appendTail(sb);
		for (String p : props) {
			// Each property not already used as ":prop" in sqlStr and with a non-empty param value
			// adds an equality test. Example: params {userName: "a"} on the default text give "...
			// where 1=1 and user_name = :userName".
			if (!sqlStr.contains(":" + p) && !Validator.isEmpty(param.getParamsByKey(p))) {
				sb.append(" and ").append(column(p)).append(" = :").append(p);
			}
		}
		// All params are bound, so sqlStr may also refer to names that are not properties.
		args.addValues(param.getParams());
		String sql = sb.toString().trim();
		// A statement starting with "from", in any case, gets "select *" in front.
		return sql.toLowerCase().startsWith("from") ? "select * " + sql : sql;
	}

	/** 原生 SQL：有结果集时返回各行（ForIds 时只取首列），否则只执行 */
	private List rows(String sql, MethodParam param, MapSqlParameterSource args) {
		// Key "ForIds" makes each row contribute its first column value instead of a DataMap.
		boolean forIds = "ForIds".equals(param.getKey());
		return run(() -> jdbc.execute(sql, args, (PreparedStatementCallback<List>) ps -> {
			List<Object> list = new ArrayList<Object>();
			// false means the statement produced an update count rather than a result set, so an
			// empty list is returned.
			if (!ps.execute()) {
				return list;
			}
			try (ResultSet rs = ps.getResultSet()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					if (forIds) {
						list.add(rs.getObject(1));
						continue;
					}
					DataMap row = new DataMap();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// Keys are lower-cased column labels; for example, label TASK_KEY gives
						// key "task_key".
						row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					}
					list.add(row);
				}
			}
			return list;
		}));
	}

	private boolean update(MethodParam param) {
		// Returns true when at least one row was affected.
		return run(() -> jdbc.update(String.valueOf(param.getParamsByKey("dyncSql")), param.getParams()) > 0);
	}

	private boolean isDync(MethodParam param) {
		// A missing dyncSql becomes the text "null" through String.valueOf. Validator.isNull
		// treats that text as empty, so absence selects the entity path.
		return Validator.isNotNull(String.valueOf(param.getParamsByKey("dyncSql")));
	}

	private String orderBy(MethodParam param) {
		// orderby is appended verbatim after "order by".
		return Validator.isNull(param.getOrderby()) ? "" : " order by " + param.getOrderby();
	}

	private Class<?> entity(MethodParam param) {
		try {
			// spaceName must be a fully qualified class name.
			return Class.forName(param.getSpaceName());
		} catch (ClassNotFoundException e) {
			throw new DaoAccessException("实体不存在：" + param.getSpaceName(), e);
		}
	}

	private List<String> properties(Class<?> cls) {
		List<String> list = new ArrayList<String>();
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(cls)) {
			// Requiring both accessors leaves out read-only properties such as getClass.
			if (null != pd.getReadMethod() && null != pd.getWriteMethod()) {
				list.add(pd.getName());
			}
		}
		return list;
	}

	private String idProperty(Class<?> cls) {
		// The id is the first non-static field declared in this class itself; fields inherited
		// from a superclass are not considered.
		for (Field field : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				return field.getName();
			}
		}
		throw new DaoAccessException("实体没有主键：" + cls.getName(), null);
	}

	/** 驼峰名转下划线名 */
	private String column(String name) {
		// Example: "userName" gives "user_name" and "UserInfo" gives "user_info". "orderID" gives
		// "order_id", because a capital gets an underscore only after a lowercase letter or digit.
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	private <R> R run(Supplier<R> action) {
		try {
			// Only Spring DataAccessException is converted, keeping its message; other runtime
			// exceptions pass through unchanged.
			return action.get();
		} catch (DataAccessException e) {
			throw new DaoAccessException(e.getMessage(), e);
		}
	}
}
