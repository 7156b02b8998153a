/*
 * Holds six database file names as public string constants; nothing here opens, creates or checks
 * a database, so callers pass these names on elsewhere.
 */
package com.ralrivia.app.fennorix.networking;

public class ApolloVar {

    public static final String CITIES_DB_NAME = "fennorix_cities.db";
    public static final String COUNTRIES_DB_NAME = "fennorix_countries.db";
    public static final String BRANDS_DB_NAME = "fennorix_brands.db";
    public static final String YEARS_DB_NAME = "fennorix_years.db";
    public static final String SERVICES_DB_NAME = "fennorix_services.db";
    public static final String POSTS_DB_NAME = "fennorix_posts.db";

}
