/*
 * Holds one user's account, profile, limit and counter values with plain defaults, and moves them
 * through Parcels. The full constructor, copyFrom, writeToParcel and CREATOR each cover the same
 * 34 fields in one order. sessionKey, scores, flags, sessionStart and memoText are not among them,
 * so they keep their defaults after unparceling and copyFrom leaves them untouched. Adding a field
 * to the parcel means changing the write, the read, the constructor and the call in CREATOR
 * together.
 */
package com.welderio.valrato;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable
{
    public boolean isActive = false;
    public long registeredTime = 0;
    public String email = "";
    public String password = "";
    public boolean autoLogin = true;
    public String token = "";
    
    public int level = 0;
    public long expireTime = 0;
    
    public String country = "";
    public String region = "";
    public String city = "";
    public String zipCode = "";
    
    public int gender = 0;
    public String userName = "Guest";
    public int age = 0;
    public int birthYear = 1990;
    public int height = 0;
    public int weight = 0;
    public int points = 0;
    public String memo = "";
    public boolean notify = false;
    public boolean premium = false;
    public String profilePath = "";
    
    public long lastLogin = 0;
    /**
     * sessionKey is neither written to the parcel nor copied, so a received copy has an empty
     * sessionKey.
     */
    public String sessionKey = "";
    public int loginCount = 0;
    
    public boolean synced = false;
    
    /**
     * These three-element arrays are never parceled or copied, so an object built through CREATOR
     * gets fresh zero and false arrays of its own.
     */
    public int[] scores = { 0, 0, 0 };
    public boolean[] flags = { false, false, false };
    
    public long sessionStart = 0;
    
    public String photoPath = "";
    
    public int columns = 1;
    public int rows = 1;
    
    /**
     * Objects from the no-argument constructor get limits of 10000 per day and 50000 per month; an
     * unparceled copy takes the sender's values instead.
     */
    public int dailyLimit = 10000;
    public int monthlyLimit = 50000;
    
    public int bonusPoints = 0;
    public int bonusLevel = 0;
    
    public int extraCount = 0;
    
    public String memoText = "";
    
    /**
     * Leaves every field at its initial value, for example userName Guest, birthYear 1990,
     * autoLogin true, and columns and rows 1.
     */
    public UserData() {
    }
    
    /**
     * Parameters follow the parcel order, not the field order, so photoPath comes between notify
     * and premium. Several neighbours share a type, such as the String paths and the int limits,
     * so a swapped argument compiles without error.
     */
    public UserData(boolean isActive, long registeredTime, String email, String password, boolean autoLogin,
                    String token, int level, long expireTime, String country, String region, String city,
                    String zipCode, int gender, String userName, int age, int birthYear, int height, int weight,
                    int points, String memo, boolean notify, String photoPath, boolean premium, String profilePath,
                    long lastLogin, int loginCount, boolean synced, int columns, int rows, int dailyLimit,
                    int monthlyLimit, int bonusPoints, int bonusLevel, int extraCount) {
        this.isActive = isActive;
        this.registeredTime = registeredTime;
        this.email = email;
        this.password = password;
        this.autoLogin = autoLogin;
        this.token = token;
        this.level = level;
        this.expireTime = expireTime;

        this.country = country;
        this.region = region;
        this.city = city;
        this.zipCode = zipCode;

        this.gender = gender;
        this.userName = userName;
        this.age = age;
        this.birthYear = birthYear;
        this.height = height;
        this.weight = weight;
        this.points = points;
        this.memo = memo;
        this.notify = notify;
        this.photoPath = photoPath;
        this.premium = premium;
        this.profilePath = profilePath;

        this.lastLogin = lastLogin;
        this.loginCount = loginCount;

        this.synced = synced;

        this.columns = columns;
        this.rows = rows;
        
        this.dailyLimit = dailyLimit;
        this.monthlyLimit = monthlyLimit;
        
        this.bonusPoints = bonusPoints;
        this.bonusLevel = bonusLevel;
        
        this.extraCount = extraCount;
    }
    
    /**
     * Assigns the same 34 fields as the full constructor. The five other fields of this object
     * stay as they were, and strings are shared rather than duplicated.
     */
    public void copyFrom(UserData user) {
        isActive = user.isActive;
        registeredTime = user.registeredTime;
        email = user.email;
        password = user.password;
        autoLogin = user.autoLogin;
        token = user.token;
        level = user.level;
        expireTime = user.expireTime;

        country = user.country;
        region = user.region;
        city = user.city;
        zipCode = user.zipCode;

        gender = user.gender;
        userName = user.userName;
        age = user.age;
        birthYear = user.birthYear;
        height = user.height;
        weight = user.weight;
        points = user.points;
        memo = user.memo;
        notify = user.notify;
        photoPath = user.photoPath;
        premium = user.premium;
        profilePath = user.profilePath;

        lastLogin = user.lastLogin;
        loginCount = user.loginCount;

        synced = user.synced;

        columns = user.columns;
        rows = user.rows;
        
        dailyLimit = user.dailyLimit;
        monthlyLimit = user.monthlyLimit;
        
        bonusPoints = user.bonusPoints;
        bonusLevel = user.bonusLevel;
        
        extraCount = user.extraCount;
    }
    
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel p$)
        {
            // Booleans come back true for any value above 0; writeToParcel stores them as 1 or 0.
            boolean isActive = p$.readInt() > 0;
            // Each value must be read with the same width it was written with; registeredTime,
            // expireTime and lastLogin are the only longs.
            long registeredTime = p$.readLong();
            String email = p$.readString();
            String password = p$.readString();
            boolean autoLogin = p$.readInt() > 0;
            String token = p$.readString();
            
            int level = p$.readInt();
            long expireTime = p$.readLong();
            
            String country = p$.readString();
            String region = p$.readString();
            String city = p$.readString();
            String zipCode = p$.readString();
            
            int gender = p$.readInt();
            String userName = p$.readString();
            int age = p$.readInt();
            int birthYear = p$.readInt();
            int height = p$.readInt();
            int weight = p$.readInt();
            int points = p$.readInt();
            String memo = p$.readString();
            boolean notify = p$.readInt() > 0;
            String photoPath = p$.readString();
            boolean premium = p$.readInt() > 0;
            String profilePath = p$.readString();
            
            long lastLogin = p$.readLong();
            int loginCount = p$.readInt();
            
            boolean synced = p$.readInt() > 0;
            
            int columns = p$.readInt();
            int rows = p$.readInt();
            
            int dailyLimit = p$.readInt();
            int monthlyLimit = p$.readInt();
            
            int bonusPoints = p$.readInt();
            int bonusLevel = p$.readInt();
            
            int extraCount = p$.readInt();
            
            // Arguments go in the constructor's order, which matches the read order above.
            return new UserData(isActive, registeredTime, email, password, autoLogin, token, level, expireTime,
                                    country, region, city, zipCode, gender, userName, age, birthYear,
                                    height, weight, points, memo, notify, photoPath, premium, profilePath,
                                    lastLogin, loginCount, synced, columns, rows, dailyLimit, monthlyLimit,
                                    bonusPoints, bonusLevel, extraCount);
        }
        
        @Override
        public Object[] newArray(int size)
        {
            return new UserData[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel p$, int flags)
    {
        // The write order must match createFromParcel field for field; one missing or extra write
        // shifts every value after it.
        p$.writeInt(this.isActive ? 1 : 0);
        p$.writeLong(this.registeredTime);
        p$.writeString(this.email);
        p$.writeString(this.password);
        p$.writeInt(this.autoLogin ? 1 : 0);
        p$.writeString(this.token);
        
        p$.writeInt(this.level);
        p$.writeLong(this.expireTime);
        
        p$.writeString(this.country);
        p$.writeString(this.region);
        p$.writeString(this.city);
        p$.writeString(this.zipCode);
        
        p$.writeInt(this.gender);
        p$.writeString(this.userName);
        p$.writeInt(this.age);
        p$.writeInt(this.birthYear);
        p$.writeInt(this.height);
        p$.writeInt(this.weight);
        p$.writeInt(this.points);
        p$.writeString(this.memo);
        p$.writeInt(this.notify ? 1 : 0);
        p$.writeString(this.photoPath);
        p$.writeInt(this.premium ? 1 : 0);
        p$.writeString(this.profilePath);
        
        // lastLogin is the last long in the stream; loginCount and synced follow as ints in the
        // order the reader expects.
        p$.writeLong(this.lastLogin);
        p$.writeInt(this.loginCount);
        p$.writeInt(this.synced ? 1 : 0);
        
        p$.writeInt(this.columns);
        p$.writeInt(this.rows);
        
        p$.writeInt(this.dailyLimit);
        p$.writeInt(this.monthlyLimit);
        
        p$.writeInt(this.bonusPoints);
        p$.writeInt(this.bonusLevel);
        
        // extraCount is the final value, so anything appended after it must also be read after
        // extraCount in createFromParcel.
        p$.writeInt(this.extraCount);
    }
}
