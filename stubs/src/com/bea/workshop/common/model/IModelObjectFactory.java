/* Stand-in for the maker's model framework: makes a model object from a new structure. */
package com.bea.workshop.common.model;

/**
 * Creates the model object for a structure that matched no existing object of a ChildUpdateSet.
 */
public interface IModelObjectFactory<O extends AbstractModelObject, M extends IComponentModel, S>
{
  O create(M model, S structure);
}
