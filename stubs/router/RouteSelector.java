/*
 * Stand-in for the media router's route selector: it matches the routes of one category; a
 * selector without a category matches none.
 */
package router;

import java.util.Objects;

public final class RouteSelector {
    public final String category;

    public RouteSelector(String category) {
        this.category = category;
    }

    public boolean matches(String routeCategory) {
        return category != null && category.equals(routeCategory);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RouteSelector && Objects.equals(category, ((RouteSelector) other).category);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(category);
    }
}
