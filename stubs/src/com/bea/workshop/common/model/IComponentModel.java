/* Stand-in for the maker's model framework: a model built for one artifact (e.g. a Java project). */
package com.bea.workshop.common.model;

import java.util.List;

/**
 * A model of the objects found in one artifact.
 */
public interface IComponentModel<A>
{
  /**
   * @return the artifact this model was built for
   */
  A getArtifact();

  /**
   * Returns the model objects that are instances of the given class or interface, in the order
   * they were added. Waits until the first build of the model has been applied.
   */
  <T> List<T> getModelObjectsByClass(Class<T> type);
}
