/*
 * Empty class that only marks a type as Serializable.
 */
package com.beltevex.mylife.model;

import java.io.Serializable;

public class Packet implements Serializable {
}
