package com.belrimex.www.zww

/**
 * Pairs a decoded payload of any type with an integer type code that defaults to -1.
 */
class QRCodeData<T>(
    val data: T,
    // -1 when the code type is not known
    val qrType: Int = -1
)
