/*
 * Stores and reads cars, cities, mileage rows and categories in SQLite through a CarDbManager, and
 * maps cursor columns onto Detail, Address, Product and Cart setters. Writes go through execute,
 * which turns an exception into false. Reads go through query cursors, and each method closes its
 * own cursor. Rows in car_mile keep comma-separated category ids in items, and getMileItems
 * resolves each id through queryCategory against categorie to build priced carts. saveCarDetails
 * replaces a car's categories and mileage rows inside one transaction, and saveCities batches city
 * inserts the same way.
 */
package com.cyteza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyteza.model.Address;
import com.cyteza.model.Cart;
import com.cyteza.model.Detail;
import com.cyteza.model.Product;
import com.cyteza.model.Status;

import java.util.ArrayList;
import java.util.List;

public class CarDaoImpl implements CarDao {
    /**
     * Opened in the constructor; every read and write in this class goes through it.
     */
    private CarDbManager db;
    public CarDaoImpl(Context context) {
        db = new CarDbManager(context);
    }
    @Override
    public boolean insertCar(Detail car) {
        // Values are bound by position from the Detail fields: trim is stored in type and picUrl
        // in url. The id is left to AUTOINCREMENT, and nextmile is not written.
        return db.execute("insert into my_car(brandid,brandname,brandurl,seriesid," +
                "seriesname,carid,carname,engine_displacement,year,type," +
                "mileage,url,time) values" +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{car.brandId,car.brandName,car.brandUrl,car.seriesId,car.seriesName,
                car.carId,car.carName,car.displacement,car.year,car.trim,car.mileage,car.picUrl,car.time});
    }

    @Override
    public boolean deleteCar(Detail car) {
        // Returns true whenever the statement runs without an exception, including when no row has
        // that id, because execSQL reports no row count.
        return db.execute("delete from my_car where id = ? ", new Object[]{car.id});
    }

    @Override
    public boolean updateCar(Detail car) {
        // Only mileage and time change; other columns keep their values.
        return db.execute("update my_car set mileage = ?,time=? where id = ? ", new Object[]{car.mileage,car.time, car.id});
    }

    @Override
    public List getAllCars() {
        // Each row becomes a new Detail, so an empty table gives an empty list.
        List cars = new ArrayList();
        Cursor cursor = db.query("select * from my_car ", null);
        Detail car = null;
        while (cursor.moveToNext()) {
            car = new Detail();
            car.setId(cursor.getString(cursor.getColumnIndex("id")));
            car.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
            car.setBrandName(cursor.getString(cursor.getColumnIndex("brandname")));
            car.setBrandUrl(cursor.getString(cursor.getColumnIndex("brandurl")));
            car.setSeriesId(cursor.getString(cursor.getColumnIndex("seriesid")));
            car.setSeriesName(cursor.getString(cursor.getColumnIndex("seriesname")));
            car.setCarId(cursor.getString(cursor.getColumnIndex("carid")));
            car.setCarName(cursor.getString(cursor.getColumnIndex("carname")));
            car.setDisplacement(cursor.getString(cursor.getColumnIndex("engine_displacement")));
            car.setMileage(cursor.getString(cursor.getColumnIndex("mileage")));
            // The type column maps back to trim and url to picUrl, the reverse of insertCar.
            car.setTrim(cursor.getString(cursor.getColumnIndex("type")));
            car.setYear(cursor.getString(cursor.getColumnIndex("year")));
            car.setPicUrl(cursor.getString(cursor.getColumnIndex("url")));
            car.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cars.add(car);
        }
        cursor.close();
        return cars;
    }

    @Override
    public Detail findCar(Detail car) {
        // A fresh Detail is returned even when no row matches, so callers get an object with unset
        // fields rather than null.
        Detail c = new Detail();
        Cursor cursor = db.query("select * from my_car where id=? ", new String[]{car.id});
        // Unlike getAllCars, this loop does not read url or time, so picUrl and time stay unset.
        while (cursor.moveToNext()) {
            c.setId(cursor.getString(cursor.getColumnIndex("id")));
            c.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
            c.setBrandName(cursor.getString(cursor.getColumnIndex("brandname")));
            c.setBrandUrl(cursor.getString(cursor.getColumnIndex("brandurl")));
            c.setSeriesId(cursor.getString(cursor.getColumnIndex("seriesid")));
            c.setSeriesName(cursor.getString(cursor.getColumnIndex("seriesname")));
            c.setCarId(cursor.getString(cursor.getColumnIndex("carid")));
            c.setCarName(cursor.getString(cursor.getColumnIndex("carname")));
            c.setDisplacement(cursor.getString(cursor.getColumnIndex("engine_displacement")));
            c.setMileage(cursor.getString(cursor.getColumnIndex("mileage")));
            c.setTrim(cursor.getString(cursor.getColumnIndex("type")));
            c.setYear(cursor.getString(cursor.getColumnIndex("year")));
        }
        cursor.close();
        return c;
    }
    @Override
    public void saveCities(List l) {
        // This is the same handle that execute uses, so every insert below runs inside this
        // transaction.
        SQLiteDatabase conn = db.getDatabase();
        conn.beginTransaction();
        for(int i=0;i<l.size();i++)
        {
            // Elements must be Address instances or the cast throws. Insert results are ignored,
            // so one failed row does not stop the rest.
            Address addr = (Address)l.get(i);
            db.execute("insert into city(id,name ,pinyin_initial,is_hot,letter) values(?,?,?,?,?)",
                    new Object[]{addr.getId(),addr.getName(),addr.getPinyinInitial(),addr.getHot(),addr.getLetter()});
        }
        conn.setTransactionSuccessful();
        conn.endTransaction();
    }
    @Override
    public List getCities() {
        ArrayList l = new ArrayList();
        // Sorted by letter, which saveCities fills from getLetter.
        Cursor c=db.query("select * from city ORDER BY letter asc ",null);
        while(c.moveToNext())
        {
            Address addr = new Address();
            addr.setId(c.getString(c.getColumnIndex("id")));
            addr.setName(c.getString(c.getColumnIndex("name")));
            addr.setPinyinInitial(c.getString(c.getColumnIndex("pinyin_initial")));
            addr.setHot(c.getString(c.getColumnIndex("is_hot")));
            addr.setLetter(c.getString(c.getColumnIndex("letter")));
            l.add(addr);
        }
        c.close();
        return l;
    }
    @Override
    public boolean saveCarDetails(List products, List miles) {
        // Both lists are needed, as the callers check: without either nothing is saved and no
        // transaction is left open.
        if (products.isEmpty() || miles.isEmpty()) {
            return false;
        }
        // Once any insert fails, success stays false and every later insert in both loops is
        // skipped.
        boolean success=true;
        SQLiteDatabase conn = db.getDatabase();
        conn.beginTransaction();
        // Only the first product's car id is cleared, so all entries must belong to one car.
        deleteCategoriesByCarId(((Product)products.get(0)).getCarId());
        for(int i=0;i<products.size();i++)
        {
            Product product = (Product)products.get(i);
            if(success)
            success=db.execute("insert into categorie(id,car_id,name,pic,price,is_require) values(?,?,?,?,?,?)",
                    new Object[]{product.getId(),product.getCarId(),product.getName(),
                    product.getImage(),product.getPrice(),product.getRequired()});
        }
        // Mileage rows are deleted and reinserted only when every category insert succeeded.
        if(success){
            deleteMilesByCarId(((Status)miles.get(0)).getCarId());
        for(int i=0;i<miles.size();i++)
        {
            Status s = (Status)miles.get(i);
            if(success)
            success=db.execute("insert into car_mile(car_id ,mile,items) values(?,?,?)",
                    new Object[]{s.getCarId(),s.getMile(),
                            s.getItems()});
        }
        }

        conn.setTransactionSuccessful();
        conn.endTransaction();

        return success;
    }
    /**
     * Removes all mileage rows for the car; saveCarDetails calls it before reinserting them.
     */
    public boolean deleteMilesByCarId(String car_id)
    {
        return db.execute("delete from car_mile where car_id = ? ", new Object[]{car_id});
    }
    /**
     * Removes all categories for the car; saveCarDetails calls it before reinserting them.
     */
    public boolean deleteCategoriesByCarId(String car_id)
    {
        return db.execute("delete from categorie where car_id = ? ", new Object[]{car_id});
    }
    @Override
    public List getMileItems(String car_id, String start_mile,String end_mile) {
        List l = new ArrayList();
        double total=0;
        Cursor c=null;
        // With both bounds given, only miles in the inclusive range come back. If either bound is
        // null, the car's whole history is returned, ordered by mile.
        if(start_mile!=null&&end_mile!=null)
         c= db.query("select  mile,items from car_mile where car_id=? and mile>=? and mile<=?  order by mile  ",
                    new String[]{car_id, start_mile,end_mile});
        else
         c= db.query("select  mile,items from car_mile where car_id=?  order by mile",
                    new String[]{car_id});
        while(c.moveToNext())
        {
            Cart cart = new Cart();
            cart.setMile(c.getInt(c.getColumnIndex("mile")));
            // items is a comma-separated list of category ids. Each id is priced through
            // queryCategory and the prices are summed, so items "1,3" with prices 100 and 50 give
            // a total of 150. A null items leaves the Cart with only its mile set.
            String items = c.getString(c.getColumnIndex("items"));
            if(items!=null)
            {
                String[] prods = items.split(",");
                // Reset for each row so that each Cart carries only its own sum.
                total=0;
                List products = new ArrayList();
                if(prods.length>0)
                {
                    for(int i=0;i<prods.length;i++)
                    {
                        Product p = queryCategory(car_id,prods[i]);
                        double price = p.getPrice();
                        total += price;
                        products.add(p);
                    }
                }
                cart.setTotal(total);
                cart.setItems(products);
            }

            l.add(cart);
        }
        c.close();
        return l;
    }

    @Override
    public Cart getMileageSummary(String car_id) {
        Cart cart = new Cart();
        Cursor c= db.query("select  mile,items from car_mile where car_id=? order by mile",
                    new String[]{car_id});
        // Only the lowest-mile row sets mile; with no rows the Cart is returned unset.
        while(c.moveToNext())
            if(c.isFirst())
            {
                cart.setMile(c.getInt(c.getColumnIndex("mile")));
            }
        c.close();
        return cart;
    }

    /**
     * Looks up one category of the car by id and returns it with carId, id, name, price and
     * required set; image is not selected. Returns null when no row matches.
     */
    private Product queryCategory(String car_id,String id)
    {
        Product p =null;
        SQLiteDatabase conn = db.getDatabase();
        conn.beginTransaction();
        Cursor c = db.query("select id, name,price,is_require from categorie where car_id=? and id=?",new String[]{car_id,id});
        while(c.moveToNext())
        {
            p =new Product();
            p.setCarId(car_id);
            p.setId(c.getInt(c.getColumnIndex("id")));
            p.setName(c.getString(c.getColumnIndex("name")));
            p.setPrice(c.getDouble(c.getColumnIndex("price")));
            p.setRequired(c.getInt(c.getColumnIndex("is_require")));
        }
        c.close();
        conn.setTransactionSuccessful();
        conn.endTransaction();
        return p;
    }

    @Override
    public List getOptionalCategories(String car_id) {
        List l = new ArrayList();
        // Only categories with is_require 0 are returned, ordered by id. Unlike queryCategory,
        // this method reads the pic column into image.
        Cursor c = db.query("select * from categorie where car_id=? and is_require=0 order by id ",
                new String[]{car_id});
        while(c.moveToNext())
        {
            Product p = new Product();
            p.setCarId(car_id);
            p.setId(c.getInt(c.getColumnIndex("id")));
            p.setName(c.getString(c.getColumnIndex("name")));
            p.setImage(c.getString(c.getColumnIndex("pic")));
            p.setPrice(c.getDouble(c.getColumnIndex("price")));
            p.setRequired(c.getInt(c.getColumnIndex("is_require")));
            l.add(p);
        }
        c.close();
        return l;
    }

    @Override
    public Integer queryNextMile(Status status) {
        // Smallest mile strictly above the status mile, or 0 if none. For example, rows 5000 and
        // 10000 with mile 5000 give 10000.
        Integer next_mile=0;
        // The mile is bound as a string. The loop reads every row, but isFirst keeps only the
        // lowest one.
        Cursor c=db.query("select mile from car_mile where car_id=? and mile>? order by mile ",
                new String[]{status.getCarId(),String.valueOf(status.getMile())});
        while(c.moveToNext()) {
            if (c.isFirst())
                next_mile = c.getInt(c.getColumnIndex("mile"));
        }
        c.close();
        return next_mile;
    }

    @Override
    public String queryItemsFrom(Status status) {
        // Items of the smallest mile at or above the status mile, or null if none. For example, mile
        // 7000 with rows 5000 and 10000 gives the 10000 row's items.
        String items=null;
        // As in queryNextMile, only the first and lowest matching row supplies the result.
        Cursor c=db.query("select mile,items from car_mile where car_id=? and mile>=? order by mile ",
                new String[]{status.getCarId(),String.valueOf(status.getMile())});
        while(c.moveToNext()) {
            if (c.isFirst())
                items = c.getString(c.getColumnIndex("items"));
        }
        c.close();
        return items;
    }


}
