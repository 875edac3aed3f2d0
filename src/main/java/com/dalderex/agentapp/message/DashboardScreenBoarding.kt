/*
 * Behaves exactly as an ArrayList of String, since it adds no members of its own.
 */
package com.dalderex.agentapp.message

class DashboardScreenBoarding : java.util.ArrayList<String>()
