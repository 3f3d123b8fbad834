/*
 * Wraps one scene parameter object and, on construction, groups its replaceable base-data values
 * into one NeedReplacePropContainer per referenced entity name. Only the parameter object's own
 * properties are scanned. A property qualifies when it is a HisModelBasedataProp whose selData is
 * "bdversion" and whose value is a DynamicObject. The other fields are stored as given and only
 * read back through getters.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;

/**
 *
 * @Description 需替换的场景参数类
 * @修改说明 基础资料特殊处理替换
 *
 */
class NeedReplaceSceneParam implements Serializable {

    private static final long serialVersionUID = -154321041234512345L;
    /**
     * 参数名称
     */
    private String sceneParamName;
    /**
     * 参数动态对象
     */
    private DynamicObject sceneParamDyObj;
    /**
     * 参数对应的混合属性名
     */
    private String propertyName;
    /**
     * 混合属性树型数最小集合等级
     */
    private int treeLv;
    /**
     * 属性容器Map
     * 根据参数属性实体进行区分
     * key:参数属性实体名称
     * value:需要替换的属性容器对象
     */
    private Map<String, NeedReplacePropContainer> needReplacePropConMaps = Maps.newHashMapWithExpectedSize(16);

    public NeedReplaceSceneParam(String sceneParamNameVal, DynamicObject sceneParamDyObjVal,
                                 String propertyNameVal, int treeLvVal) {

        this.sceneParamName = sceneParamNameVal;
        this.sceneParamDyObj = sceneParamDyObjVal;
        this.propertyName = propertyNameVal;
        this.treeLv = treeLvVal;
        // Containers are filled here, so the map is complete once the object exists and does not
        // follow later changes to the DynamicObject.
        buildNeedReplaceProps();
    }

    public String getSceneParamName() {

        return sceneParamName;
    }

    public DynamicObject getSceneParamDyObj() {

        return sceneParamDyObj;
    }

    public String getPropertyName() {

        return propertyName;
    }

    public int getTreeLv() {

        return treeLv;
    }

    public Map<String, NeedReplacePropContainer> getNeedReplacePropConMaps() {

        return needReplacePropConMaps;
    }

    /**
     * 获取需要替换的属性字段及值
     */
    private void buildNeedReplaceProps() {

        // A null object, or one without an entity type, leaves the container map empty.
        if (sceneParamDyObj == null || sceneParamDyObj.getDataEntityType() == null) {
            return;
        }
        for (IDataEntityProperty property : sceneParamDyObj.getDataEntityType().getProperties()) {
            Object propObj = sceneParamDyObj.get(property.getName());
            // Both checks are needed: the property must be a versioned base-data property and its
            // current value must actually be a DynamicObject; a null value is skipped.
            if (property instanceof HisModelBasedataProp && propObj instanceof DynamicObject) {
                HisModelBasedataProp propModel = (HisModelBasedataProp)property;
                DynamicObject propValue = (DynamicObject)propObj;
                // 只取bdversion，历史版本属性
                if ("bdversion".equals(propModel.getSelData())) {
                    NeedReplacePropContainer oldNeedReplaceDyObjCon;
                    // 默认只支持根节点资料属性
                    String subEntityName = propValue.getDataEntityType().getName();
                    // Properties that reference the same entity share one container; for example,
                    // two such properties add two entries to a single oldPropsMap.
                    if(needReplacePropConMaps.containsKey(subEntityName)){
                        oldNeedReplaceDyObjCon = needReplacePropConMaps.get(subEntityName);
                    } else {
                        oldNeedReplaceDyObjCon = new NeedReplacePropContainer(subEntityName);
                        needReplacePropConMaps.put(subEntityName, oldNeedReplaceDyObjCon);
                    }
                    DataEntityPropertyCollection subProps = propValue.getDataEntityType().getProperties();
                    // The container is registered even when the value's type has a boid property,
                    // but it then receives no entry, so its checkEmptyReplace returns true.
                    if(!subProps.containsKey("boid")){
                        //二级资料不支持替换
                        oldNeedReplaceDyObjCon.getOldPropsMap().put(property.getName(), propValue);
                    }
                }
            }

        }

    }

}
