/* Stand-in for the zhy tree-view helper's @TreeNodeId annotation (not the original library):
 * marks the bean field that holds the node's own id; TreeListViewAdapter reads it by reflection. */
package com.zhy.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
}
