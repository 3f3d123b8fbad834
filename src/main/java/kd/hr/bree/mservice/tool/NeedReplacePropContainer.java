/*
 * Collects, for one entity name, the old base-data values keyed by parameter property name, then
 * lazily derives three things from them: a PK set, a comma-separated query field list starting
 * with boid, and the records loaded for those PKs. The loaded records go into destPropMap, keyed
 * by PK string. Callers fill oldPropsMap through getOldPropsMap before calling the other getters,
 * because each result is cached once it is non-empty.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 *
 * @Description 需要替换的属性容器类
 *
 */
class NeedReplacePropContainer implements Serializable {
	private static final long serialVersionUID = -123450041234512345L;
	/**
	 * 属性实体名称
	 */
	private String entityName;
	/**
     * 需要被替换的旧对象Map key为参数的根节点属性名，最深只到二级，超过的视为版本字段
     */
    private Map<String, DynamicObject> oldPropsMap = Maps.newHashMapWithExpectedSize(16);
	/**
	 * 需要被替换的属性PK值集合
	 */
	private Set<Object> replaceValuePK = Sets.newHashSetWithExpectedSize(16);

	/**
	 * 需要被替换的属性对应的版本对象查询使用属性
	 */
	private String queryProperties;

	/**
	 * 需要被替换的属性对应的版本对象Map key 为替换属性实体的PK value为对应的生效版本对象
	 */
	private Map<String, DynamicObject> destPropMap = Maps.newHashMapWithExpectedSize(16);

	public NeedReplacePropContainer(String entityNameVal) {

		this.entityName = entityNameVal;
	}

	public String getEntityName() {

		return entityName;
	}

	public Map<String, DynamicObject> getOldPropsMap() {

		return oldPropsMap;
	}

	public Set<Object> getReplaceValuePK() {

		// The PK set is built only while it is empty, so values added to oldPropsMap after a
		// non-empty build are not picked up.
		if (this.replaceValuePK.isEmpty()) {
			 // 对于原数据暂时只支持根节点属性的替换
			// 对于单据头属性需额外考虑
			buildReplaceValuePK();
		}
		return replaceValuePK;
	}

	/**
	 * 获取领用属性对象PK集合
	 */
	private void buildReplaceValuePK() {

		if (this.oldPropsMap.isEmpty()) {
			// 属性对象为空时直接返回
			return;
		}
		for (DynamicObject propObj : oldPropsMap.values()) {
			replaceValuePK.add(propObj.getPkValue());
		}

	}

	public String getQueryProperties() {

		// Field names are deduplicated across all old values; for example, two values typed with
		// id and name give "boid, " followed by id and name in set order.
		if (StringUtils.isEmpty(this.queryProperties)) {
			//基础属性需避免重复
			Set<String> subPropSet = Sets.newHashSetWithExpectedSize(16);
			for (Map.Entry<String, DynamicObject> paramMap : oldPropsMap.entrySet()) {
				DynamicObject propValue = paramMap.getValue();
				DataEntityPropertyCollection subProps = propValue.getDataEntityType().getProperties();
				subProps.forEach(subProp -> subPropSet.add(subProp.getName()));
			}
			queryProperties ="boid, " + String.join(",", subPropSet);
		}

		return queryProperties;
	}

	public Map<String, DynamicObject> getDestPropMap() {

		// If the query finds nothing, the map stays empty and the query runs again on the next
		// call.
		if (destPropMap.isEmpty()) {
			buildDestPropMap();
		}

		return destPropMap;
	}

	private void buildDestPropMap() {

		Set<Object> ids = getReplaceValuePK();
		if (ids.isEmpty()) {
			// 替换对象PK为空时直接返回
			return;
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.entityName);
		QFilter idFilter = new QFilter("id", "in", ids);
		DynamicObject[] queryDys = serviceHelper.query(getQueryProperties(), new QFilter[]{idFilter});
		for (DynamicObject queryDy : queryDys) {
			// Keys are PK values converted to strings, so lookups must use the string form of the
			// old value's PK.
			destPropMap.put(queryDy.getPkValue().toString(), queryDy);
		}
	}

	/**
	 * 校验当前是否有可替换资料属性
	 * @return 校验是否存在基础资料,true:不存在,false:存在
	 */
	public boolean checkEmptyReplace() {
		// A true result means there is nothing to replace.
		return oldPropsMap.isEmpty();
	}

}
