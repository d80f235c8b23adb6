/*
 * Declares RateReminderActions, a class with no fields or methods, only Kotlin's implicit
 * no-argument constructor.
 */
package com.dorrolio.economics.models

class RateReminderActions
{
}
