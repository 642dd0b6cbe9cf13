/*
 * Declares the storage operations for saved cars, cities, per-mile service rows and categories.
 * The lists are raw, and their element types are fixed only by the casts in CarDaoImpl.
 */
package com.cyteza.db;

import com.cyteza.model.Cart;
import com.cyteza.model.Detail;
import com.cyteza.model.Status;

import java.util.List;

public interface CarDao {
    public void saveCities(List l);
    public List getCities();
    public String queryItemsFrom(Status status);
    public Integer queryNextMile(Status status);
    /**
     * Both lists must be non-empty, or nothing is saved and the result is false.
     */
    public boolean saveCarDetails(List products,List miles);
    public List getAllCars();
    public List getMileItems(String car_id,String start_mile,
                             String end_mile);
    public Cart getMileageSummary(String car_id);
    public List getOptionalCategories(String car_id);
    public Detail findCar(Detail car);
    public boolean insertCar(Detail car);
    public boolean updateCar(Detail car);
    public boolean deleteCar(Detail car);
}
