/* Stand-in for the maker's model framework: an object kept by a component model. */
package com.bea.workshop.common.model;

/**
 * An object of a component model.
 */
public interface IModelObject<M extends IComponentModel>
{
  /**
   * @return the model holding this object
   */
  M getModel();
}
