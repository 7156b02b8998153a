/*
 * Carries up to five filters for a search: service, country, brand, year and model. Every field
 * starts at -1, so a fresh instance filters on nothing, and setting a field back to -1 clears that
 * filter. The setters store any value without checking it, 0 included.
 */
package com.ralrivia.app.fennorix.models;

import java.io.Serializable;

/**
 * Search criteria; -1 means the criterion is not set.
 */
public class SearchParams implements Serializable {

    private long serviceId = -1;

    private long countryId = -1;

    private long brandId = -1;

    private long yearId = -1;

    private long modelId = -1;

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }
}
