/*
 * Receives its tree level and key set once, through the constructor, and has no setters; the key
 * set is stored as passed, not copied.
 */
package kd.hr.bree.business.model;

import java.util.Set;

/**
 * 场景的动态对象入参
 */
public class SceneDynamicInputProp {

    /**
     * 混合属性树型数最小集合等级
     */
    private int treeLv;
    /**
     * 动态属性标识集合
     */
    private Set<String> dynPropKeySet;

    public SceneDynamicInputProp(int treeLv, Set<String> dynPropKeySet) {
        this.treeLv = treeLv;
        this.dynPropKeySet = dynPropKeySet;
    }

    public int getTreeLv() {
        return treeLv;
    }

    public Set<String> getDynPropKeySet() {
        return dynPropKeySet;
    }
}
