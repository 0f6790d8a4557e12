/*
 * Declares an empty abstract token type with no members.
 */
package com.alritro.meap.core.net.http;

abstract class NSMeapToken {
}
