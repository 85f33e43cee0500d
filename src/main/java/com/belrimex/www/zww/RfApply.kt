/*
 * Declares a class with no members beyond its default constructor.
 */
package com.belrimex.www.zww

class RfApply {
}
