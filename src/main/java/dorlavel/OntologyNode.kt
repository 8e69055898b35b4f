/*
 * Wraps a single name; AdEntity stores it in columns prefixed "ontologyNode".
 */
package dorlavel

data class OntologyNode(val name: String)
