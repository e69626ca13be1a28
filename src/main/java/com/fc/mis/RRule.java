/*
 * Declares an enum with no constants, so it has no values.
 */
package com.fc.mis;

enum RRule {
    ;
}
