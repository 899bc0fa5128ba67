package com.lormevio.data;

import java.io.Serializable;

/**
 * Fund data handed to the add-account form in its intent.
 */
public class GjjData implements Serializable {
}
