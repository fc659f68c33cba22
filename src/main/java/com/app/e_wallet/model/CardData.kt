/*
 * Holds one card record as serializable mutable fields: two integer ids, a category string, two
 * optional image byte arrays and three integer markers. The no-argument constructor leaves the
 * defaults in place, while the second constructor copies all eight values in order.
 */
package com.app.e_wallet.model

import java.io.Serializable
import java.util.Arrays

class CardData : Serializable {
    /**
     * Every Int field starts at -1 unless the full constructor sets it.
     */
    var id = -1
    var server_id = -1
    var category: String = ""
    var image_1: ByteArray? = null
    var image_2: ByteArray? = null
    var is_add = -1
    var is_update = -1
    var is_delete = -1

    constructor()

    constructor(  id: Int, server_id: Int, category: String, image_1: ByteArray?, image_2: ByteArray?, is_add: Int, is_update: Int, is_delete: Int) {
        this.id = id
        this.server_id = server_id
        this.category = category
        this.image_1 = image_1
        this.image_2 = image_2
        this.is_add = is_add
        this.is_update = is_update
        this.is_delete = is_delete
    }


    override fun toString(): String {
        // Arrays.toString lists every byte of each image, or prints null for a missing one, so
        // large images make very long output.
        return "CardData{ id=" + id + ", server_id=" + server_id + ", category='" + category + "', image_1=" + Arrays.toString(
            image_1
        ) + ", image_2=" + Arrays.toString(image_2) + ", is_add=" + is_add + ", is_update=" + is_update + ", is_delete=" + is_delete + '}'
    }
}
