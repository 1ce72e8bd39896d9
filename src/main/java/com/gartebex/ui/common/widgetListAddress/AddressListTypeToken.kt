/*
 * Gson TypeToken that keeps ArrayList<Address> as the element type when a list is deserialized.
 */
package com.gartebex.ui.common.widgetListAddress

import com.google.gson.reflect.TypeToken
import model.Address

class AddressListTypeToken : TypeToken<ArrayList<Address>>()
