/*
 * Declares an activity with no members of its own beyond what ActivityEnhanced provides.
 */
package activities;

public class ActivityCamera extends ActivityEnhanced
{
}
